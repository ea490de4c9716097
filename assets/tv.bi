# Fingerprint bundle of the recognition SDK stand-in (format: stubs/jni/fpcache/GnsdkFpCache.java).
# "signature" is the stand-in's audio signature (stubs/jni/acr/GnsdkAcr.java): bit k is set when
# the tone at 400 + 200k Hz is among the strongest. Positions are milliseconds.

# An airing, heard as tones at 600, 1200, 2000 and 2800 Hz. The ids are the shared catalogue's
# (stubs/localserver/data/programs.json): the programme's "tui-tui_tag" is its id; the prod
# airing id names its interactive-content script (data/teleport-scripts.json).
signature = 1112
title = Puzzle Pals
subtitle = Episode 12
position = 55000
created = 2015-03-09
program.tui = tv
program.tui_tag = 1004
program.xid.gravity-tbolt-id = {"version":1,"stage":"stage-0001","demo":"demo-0001","prod":"quiz-airing"}
channel.name = Kids Channel
channel.callsign = KIDS
channel.tui = 251500009
channel.tui_tag = 0A1B2C3D4E5F60718293A4B5C6D7E8F9
airing.start = 2015-03-09T16:00
airing.end = 2015-03-09T16:25
airing.duration = 1500
airing.duration_unit = sec

# A work (a film, not on air), heard as tones at 400, 1000, 1600 and 2200 Hz.
signature = 0249
title = Harbour Lights
position = 1805000
created = 2015-02-01
work.tui = work
work.tui_tag = 2001
work.duration = 6300
work.duration_unit = sec
