# Fingerprint bundle of the recognition SDK stand-in (format: stubs/jni/fpcache/GnsdkFpCache.java).
# "signature" is the stand-in's audio signature (stubs/jni/acr/GnsdkAcr.java): bit k is set when
# the tone at 400 + 200k Hz is among the strongest. Positions are milliseconds.

# An airing, heard as tones at 600, 1200, 2000 and 2800 Hz.
signature = 1112
title = The Harbour Tonight
subtitle = Episode 12
position = 754000
created = 2015-03-09
program.tui = 407700001
program.tui_tag = 6D1E0C4A2B7F4E19A0C3D5E7F9A1B2C3
program.xid.gravity-tbolt-id = {"version":1,"stage":"stage-0001","demo":"demo-0001","prod":"c0ffee00-4f2a-4b1e-9d3c-000000000001"}
channel.name = Channel Nine
channel.callsign = CH9
channel.tui = 251500009
channel.tui_tag = 0A1B2C3D4E5F60718293A4B5C6D7E8F9
airing.start = 2015-03-09T20:00
airing.end = 2015-03-09T21:00
airing.duration = 3600
airing.duration_unit = sec

# A work (a film, not on air), heard as tones at 400, 1000, 1600 and 2200 Hz.
signature = 0249
title = The Long Crossing
position = 1805000
created = 2015-02-01
work.tui = 240100002
work.tui_tag = 9F8E7D6C5B4A39281706F5E4D3C2B1A0
work.duration = 6900
work.duration_unit = sec
