/*
 * Drives a sound-reactive ring of bars. A background thread turns the latest 16-bit audio buffer
 * into a dB level and writes target bar lengths, while the surface's frame callback smooths, draws
 * and decays those lengths. The two sides share mBarLength, mDecreaseBarLength, mCurrentRadius and
 * the color arrays without locking. The surface must call onInit before startAnimation,
 * killAnimation or setMatchState, since those use arrays allocated there. setMatchState switches
 * colors; while it is true, bar updates stop and the lengths and radius are kept across restarts.
 */
package com.velnenor.acr.tracker;

import android.content.Context;
import android.view.View;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TrackingAnimationController implements Runnable {

    private static final long STARTUP_ANIMATION_DURATION = TimeUnit.SECONDS.toMillis(1);

    private static final long FADE_IN_DURATION = TimeUnit.SECONDS.toMillis(1);

    /**
     * Sleep between worker iterations; in integer division 1000 / 46 gives 21 iterations for each
     * one-second phase.
     */
    private static final int DELAY_MS = 46;

    private static final double INITIAL_ROTATING_SPEED = 0.5;

    private static final int INITIAL_REDUCE_SPEED = 13;

    // number of frames before bar length can decrease
    private static final int ATTACK_NBR_OF_FRAMES = 4;

    /**
     * Linear update mode
     */
    public final int UPDATE_MODE_LINEAR = 0;

    /**
     * Random update mode
     */
    public final int UPDATE_MODE_RANDOM = 1;

    /**
     * Update mode for updating all bars
     */
    public final int UPDATE_MODE_ALL = 2;

    /**
     * The update mode to use
     */
    public int mUpdateMode = UPDATE_MODE_RANDOM;

    /**
     * The divisor used to reduce the bar lengths each frame, default is 13
     */
    public int mReduceSpeed = INITIAL_REDUCE_SPEED;

    /**
     * The zero level to use in dB, default is -65.
     */
    public float mZeroLevel = -65;

    /**
     * The logarithm base used when scaling the bar lengths.
     */
    public int mBase = 30;

    /**
     * The bar update speed
     */
    public int mBarUpdateSpeed = 1;

    private SoundBarsSurface mSurface;

    /**
     * Count of consecutive bars written per update; it must stay at least 3, because
     * random.nextInt(NBR_BARS_TO_UPDATE - 2) needs a positive bound.
     */
    private int NBR_BARS_TO_UPDATE = 6;

    private float[] mBarLength;

    /**
     * Per-bar count of frames since the worker last set that bar; onNextFrame starts decaying a
     * bar only once this exceeds ATTACK_NBR_OF_FRAMES.
     */
    private int[] mDecreaseBarLength;

    /**
     * Reused copy of the latest audio buffer, read by calculateDb on the worker thread; it stays
     * null until updateSoundData is first called, and the worker skips bar updates until then.
     */
    private byte[] rawSoundByteData = null;

    private Thread thread = null;

    /**
     * Loop condition for run; it is volatile so that a false written by killRunningThread is seen
     * by the worker.
     */
    private volatile boolean running = true;

    private boolean weHaveAMatch = false;

    /**
     * The bar to update
     */
    private int barToUpdate = 0;

    private float mCurrentRadius;

    private float[] mInnerColor;

    private float[] mOuterColor;

    public double rotatingSpeed = INITIAL_ROTATING_SPEED;

    private Random random = new Random();

    private float RADIUS = 0.68F;

    private float STARTUP_RADIUS = 0.61f;

    private final float[] TRACKING_INNER_COLOR = {0.78431374f, 0.1764706f, 0.23137255f, 1f};
    private final float[] TRACKING_OUTER_COLOR = {0.78431374f, 0.1764706f, 0.23137255f, 1f};

    private final float[] MATCH_INNER_COLOR = {0.2f, 0.70980394f, 0.8980392f, 1f};
    private final float[] MATCH_OUTER_COLOR = {0.2f, 0.70980394f, 0.8980392f, 1f};


    private static final int ARRAY_BYTES_PER_SAMPLE = 2;

    private final long NBR_ITERATIONS_FOR_STARTUP_ANIMATION_TO_RUN = STARTUP_ANIMATION_DURATION/DELAY_MS;

    private final long NBR_ITERATIONS_TO_FADE_IN_BARS_TO_RUN = FADE_IN_DURATION/DELAY_MS;


    public TrackingAnimationController(SoundBarsSurface surface, Context ctx) {

        mSurface = surface;

        SoundBarsSurface.SoundEffectController se = new SoundBarsSurface.SoundEffectController() {


            // used to smooth the bars a bit more
            private float[] mLengths;
            // the rotation of the surface
            private float mRotation = 0f;

            @Override
            public View getBackgroundView() {
                return null;
            }

            @Override
            public void onInit(SoundBarsRenderer renderer) {
                // Sizes every per-bar array from the renderer, so the renderer fixes the bar
                // count; mLengths belongs to the frame callback alone.
                mBarLength = new float[renderer.getNumBars()];
                mDecreaseBarLength = new int[renderer.getNumBars()];
                mLengths = new float[renderer.getNumBars()];

                mInnerColor = new float[TRACKING_INNER_COLOR.length];
                mOuterColor = new float[TRACKING_OUTER_COLOR.length];

                // Working copies, so setMatchState can overwrite them in place without altering
                // the constant arrays.
                System.arraycopy(TRACKING_INNER_COLOR, 0, mInnerColor, 0, TRACKING_INNER_COLOR.length);
                System.arraycopy(TRACKING_OUTER_COLOR, 0, mOuterColor, 0, TRACKING_OUTER_COLOR.length);

                renderer.setInnerColor(TRACKING_INNER_COLOR);
                renderer.setOuterColor(TRACKING_OUTER_COLOR);
            }

            @Override
            public void onNextFrame(SoundBarsRenderer renderer) {
                // Smooth the lengths a bit more
                for (int i = 0; i < mLengths.length; i++) {
                    // Rises ease in by a quarter of the gap per frame (0 toward 1 gives 0.25, then
                    // 0.4375), while drops are followed at once.
                    if (mBarLength[i] > mLengths[i]) {
                        mLengths[i] += (mBarLength[i] - mLengths[i]) / 4.0f;
                    } else {
                        mLengths[i] = mBarLength[i];
                    }
                }
                renderer.setInnerColor(mInnerColor);
                renderer.setOuterColor(mOuterColor);
                renderer.setLengths(mLengths);
                renderer.setRotation(mRotation);
                renderer.setInnerRadius(mCurrentRadius);
                mRotation += rotatingSpeed;

                for (int i = 0; i < mBarLength.length; i++) {
                    // A bar holds its value for five frames after being set (counter 0 through 4),
                    // then loses 1/mReduceSpeed of its length per frame; with 13, a length of 1.0
                    // becomes about 0.923.
                    if (mDecreaseBarLength[i] > ATTACK_NBR_OF_FRAMES) {
                        mBarLength[i] -= mBarLength[i] / mReduceSpeed;
                    }
                    mDecreaseBarLength[i] += 1;
                }
            }

        };
        surface.setController(se);
    }

    public void updateSoundData(byte[] audioData) {
        // lazy create this if necessary
        if (rawSoundByteData == null || rawSoundByteData.length != audioData.length) {
            rawSoundByteData = new byte[audioData.length];
        }

        System.arraycopy(audioData, 0, rawSoundByteData, 0, audioData.length);
    }

    public synchronized void startAnimation() {
        // Stops any previous worker first, so that only one thread writes the bars.
        killRunningThread();
        running = true;

        if (!weHaveAMatch) {
            for (int i = 0; i < mBarLength.length; i++) {
                mBarLength[i] = 0;
            }
            resetCurrentRadius();
        }

        thread = new Thread(this);
        thread.setName("AnimationThread " + System.currentTimeMillis());
        thread.start();
        mSurface.setAnimate(true);
    }

    private void resetCurrentRadius() {
        mCurrentRadius = STARTUP_RADIUS;
    }

    public synchronized void killAnimation() {

        if (!weHaveAMatch) {
            resetCurrentRadius();

            for (int i = 0; i < mBarLength.length; i++) {
                mBarLength[i] = 0;
            }
        }
        mSurface.setAnimate(false);
        killRunningThread();
    }

    private synchronized void killRunningThread() {
        running = false;
        if (thread != null) {

            boolean retry = true;
            // Each join waits up to one second. An interrupt retries the join, while a timeout
            // ends the wait and the reference is dropped even if the thread is still alive.
            while(retry && thread.isAlive()) {
                try {
                    thread.join(1000);
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            thread = null;
        }
    }



    public void setMatchState(boolean isMatch) {
        weHaveAMatch = isMatch;

        if (isMatch) {
            System.arraycopy(MATCH_INNER_COLOR, 0, mInnerColor, 0, MATCH_INNER_COLOR.length);
            System.arraycopy(MATCH_OUTER_COLOR, 0, mOuterColor, 0, MATCH_OUTER_COLOR.length);
        } else {
            System.arraycopy(TRACKING_INNER_COLOR, 0, mInnerColor, 0, TRACKING_INNER_COLOR.length);
            System.arraycopy(TRACKING_OUTER_COLOR, 0, mOuterColor, 0, TRACKING_OUTER_COLOR.length);
        }
    }


    /**
     * Maps dB onto a log scale between the floor and 0 dB. With floor -65 and base 30, -32.5 dB
     * gives percentage 0.5 and log(15)/log(30) ≈ 0.80, and 0 dB gives 1. A level at or below the
     * floor gives percentage 0 and so negative infinity, and any percentage under 1/base gives a
     * negative result.
     */
    private double barLengthTvAdjusted(double db, double noiceFloor, int base) {

        double percentage = 0.;
        double d = 0.0;
        if (db < noiceFloor) {
            d = noiceFloor;
        } else {
            d = db;
        }

        percentage = Math.abs((noiceFloor - d) / noiceFloor);

        return (Math.log(base * percentage) / Math.log(base));
    }

    @Override
    public void run() {
        float avgVolume = 0.f;
        float db = 0.f;
        double percentage = 0.f;

        int cc = 0;

        float fadeInAmp = 0.0f;

        long animationStart = System.currentTimeMillis();

        while (running) {
            cc++;

            long iterationStartTime = System.currentTimeMillis();

            if (!weHaveAMatch) {

                // During the first second the inner radius grows from 0.61 by 0.07 / 21 ≈ 0.0033
                // per iteration, reaching about 0.68.
                if (iterationStartTime - animationStart < STARTUP_ANIMATION_DURATION) {
                    mCurrentRadius += (RADIUS - STARTUP_RADIUS) / NBR_ITERATIONS_FOR_STARTUP_ANIMATION_TO_RUN;
                } else {
                    if (rawSoundByteData != null) {
                        db = calculateDb();
                        avgVolume += db;
                        // Averages mBarUpdateSpeed readings per update: with 1, every iteration
                        // updates, and 0 would throw ArithmeticException here.
                        if (cc % mBarUpdateSpeed == 0) {

                            db = avgVolume / mBarUpdateSpeed;
                            avgVolume = 0;
                            // Lets the floor follow quieter input downwards, but never below -75
                            // dB; nothing in this class raises it again.
                            if (db < mZeroLevel) {
                                mZeroLevel = Math.max(db, -75f);
                            }
                            percentage = (float) barLengthTvAdjusted(db, mZeroLevel, mBase);
                            // During the second after startup, the level is scaled by a ramp that
                            // grows by 1/21 per update, so the bars fade in.
                            if (iterationStartTime - animationStart <= FADE_IN_DURATION + STARTUP_ANIMATION_DURATION) {
                                fadeInAmp += 1.0f / NBR_ITERATIONS_TO_FADE_IN_BARS_TO_RUN;
                                percentage *= fadeInAmp; // fade in
                            }
                            float p = (float) percentage;
                            // Only a louder level rewrites bars; quieter levels are left to decay
                            // in onNextFrame.
                            if (p > mBarLength[barToUpdate]) {
                                float randomizer = 0.95f; // how much to add randomize to the new length
                                // Offset, in 1..4, of the one bar that keeps the full level. Each
                                // other bar is first set to p and then mixed to 0.05p plus p times
                                // 0..94 percent, so it lands between 0.05p and 0.99p.
                                int fullValueBar = random.nextInt(NBR_BARS_TO_UPDATE - 2) + 1;
                                for (int i = 0; i < NBR_BARS_TO_UPDATE; i++) {
                                    // Wraps around the ring, so with fewer than six bars the same
                                    // bar can be written twice.
                                    int theBarToUpdate = (barToUpdate + i) % mBarLength.length;
                                    mBarLength[theBarToUpdate] = p;
                                    if (i != fullValueBar) {
                                        mBarLength[theBarToUpdate] = p * (1 - randomizer) +
                                                mBarLength[theBarToUpdate] * random.nextInt((int) (100 * randomizer)) / 100f;
                                    }
                                    // Restarts the hold period for each bar written.
                                    mDecreaseBarLength[theBarToUpdate] = 0;
                                }
                            }
                            // The next update starts at a random bar anywhere on the ring.
                            barToUpdate = random.nextInt(mBarLength.length);
                        }
                    }
                }
            }
            try {
                // An interrupt is only logged; the loop ends only when running is false.
                Thread.sleep(DELAY_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Calculates the level in dB of the current raw sound data.
     *
     * @return the level in dB, or 0 for silence
     */
    private float calculateDb() {
        double rms = 0;

        double rmsTemp = 0;

        //loop thru bytestream and sum them
        for (int index = 1; index < rawSoundByteData.length; index += ARRAY_BYTES_PER_SAMPLE) {
            // Based on the assumption that the sound is recorded locally as an 16 bit depth byte array.
            // So loop it thru and pick 2 (arrayBytesPerSample).

            final int myLower = rawSoundByteData[index - 1] & 0xff;
            // Samples are little-endian: the low byte is masked to unsigned and the high byte
            // keeps its sign, giving -32768..32767.
            final int myHigher = rawSoundByteData[index];
            int myFinalDB = myHigher << 8 | myLower;
            // Dividing by 65535 scales samples to about ±0.5, so a full-scale square wave reads
            // about -6 dB.
            final float sample = myFinalDB / (float) 0xffff;
            rmsTemp += sample * sample;
        }

        //sum the samples and then finish of with a division and a sqrt
        double myRmsTemp = rmsTemp;
        // Mean over length / 2 samples.
        myRmsTemp /= (rawSoundByteData.length / 2.d);
        rms = Math.sqrt(myRmsTemp);


        float logValue = 0.f;
        if (rms != 0.) {
            logValue = (float) (20. * Math.log10(rms));
        }

        return logValue;
    }

}
