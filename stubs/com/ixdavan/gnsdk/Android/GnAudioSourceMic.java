package com.ixdavan.gnsdk.Android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixdavan.gnsdk.Acr.GnAcrAudioConfig;
import com.ixdavan.gnsdk.Manager.GnException;

/**
 * Stand-in for the recognition SDK's microphone source (the SDK is a native library that no
 * registry serves). It records the microphone with AudioRecord at the configured rate and
 * channels, 16-bit PCM, on its own thread, and hands each buffer read (a tenth of a second) to
 * the delegate, until stopped. A stopped source is not started again.
 */
public class GnAudioSourceMic {

    private GnAcrAudioConfig mConfig;
    private IGnAudioSourceDelegate mDelegate;
    private volatile boolean mRunning;
    private Thread mThread;

    public void init(GnAcrAudioConfig config, IGnAudioSourceDelegate delegate) throws GnException {
        if (config == null || delegate == null || config.getSampleRate() <= 0
                || config.getChannel() < 1 || config.getChannel() > 2) {
            throw new GnException("Invalid audio source configuration.");
        }
        mConfig = config;
        mDelegate = delegate;
    }

    public synchronized void start() throws GnException {
        if (mDelegate == null || mThread != null) {
            throw new GnException("Audio source not initialized, or already started.");
        }
        int channels = mConfig.getChannel() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int chunk = mConfig.getSampleRate() / 10 * 2 * mConfig.getChannel();
        int size = Math.max(chunk, AudioRecord.getMinBufferSize(mConfig.getSampleRate(), channels,
                AudioFormat.ENCODING_PCM_16BIT));
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, mConfig.getSampleRate(), channels,
                    AudioFormat.ENCODING_PCM_16BIT, size * 2);
            record.startRecording();
        } catch (RuntimeException e) {
            throw new GnException("Microphone unavailable: " + e.getMessage());
        }
        mRunning = true;
        mThread = new Thread(() -> {
            try {
                while (mRunning) {
                    byte[] buffer = new byte[chunk];
                    int read = record.read(buffer, 0, chunk);
                    if (read < 0) {
                        break;
                    }
                    if (read > 0 && mRunning) {
                        mDelegate.audioBytesReady(buffer, read);
                    }
                }
            } finally {
                record.stop();
                record.release();
            }
        }, "GnAudioSourceMic");
        mThread.start();
    }

    /** Stops capture; the recording thread ends after its current read. */
    public void stop() {
        mRunning = false;
    }
}
