package com.velnenor.acr.macaron;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The room the microphone hears: Robolectric's AudioRecord reads the sum of the tones it plays,
 * four times faster than real time. The sound goes on while the microphone is off.
 */
public final class Room {

    /** What the room plays (Hz): silence when empty; null plays nothing at all. */
    public volatile int[] tones;
    private long mSample;

    public Room(int[] tones) {
        this.tones = tones;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                int[] playing = Room.this.tones;
                try { Thread.sleep(size * 250L / (2 * rate)); } catch (InterruptedException e) { return 0; }
                if (playing == null) {
                    return 0;
                }
                for (int i = offset; i + 1 < offset + size; i += 2, mSample++) {
                    double v = 0;
                    for (int f : playing) {
                        v += 4000 * Math.sin(2 * Math.PI * f * mSample / rate);
                    }
                    audio[i] = (byte) (int) v;
                    audio[i + 1] = (byte) ((int) v >> 8);
                }
                return size;
            }
        });
    }
}
