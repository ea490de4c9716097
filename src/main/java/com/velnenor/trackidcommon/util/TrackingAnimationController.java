/*
 * Drives a circular sound-bar animation from two sides that share the arrays and radius held here.
 * A worker thread, started by startAnimation, loops every DELAY_MS: first it grows the inner
 * radius, then it turns the latest volume into target bar lengths. The controller registered on
 * the surface eases the drawn bars toward those targets on each frame, passes colors, rotation and
 * radius to the renderer, and shrinks the targets again. The controller's onInit allocates the
 * arrays, so it must run before startAnimation, killAnimation or setMatchState.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.view.View;

import com.velnenor.acr.tracker.SoundBarsRenderer;
import com.velnenor.acr.tracker.SoundBarsSurface;

import java.util.Random;

public class TrackingAnimationController implements Runnable {

    private Thread thread = null;
    /**
     * Volatile so that the worker loop sees the false written by killRunningThread from another
     * thread.
     */
    private volatile boolean running = true;
    /**
     * While true, the worker neither grows the radius nor sets bars, and start or kill keep the
     * current bars and radius.
     */
    private boolean weHaveAMatch = false;
    private int barToUpdate = 0;
    public double rotatingSpeed = INITIAL_ROTATING_SPEED;
    private static final double INITIAL_ROTATING_SPEED = 0.5;
    private Random random = new Random();
    private float RADIUS = (float) 0.7;
    private float STARTUP_RADIUS = (float) 0.65;
    public int mReduceSpeed = INITIAL_REDUCE_SPEED;


    private SoundBarsSurface mSurface = null;
    private View mBckView = null;
    private float[] mMatchColor;
    private float[] mAnimationColor;
    private int NBR_BARS_TO_UPDATE = 6;

    private static final int INITIAL_REDUCE_SPEED = 13;
    public float mZeroLevel = -65; // dB used for decibel conversion. Sane default.
    public int mBase = 30;
    public int mBarUpdateSpeed = 1; //Update every frame, larger values makes the update slower
    private float mVolume;
    private static final int ATTACK_NBR_OF_FRAMES = 4;
    /**
     * A bar that was just set keeps its target for this many frames before it starts to shrink.
     */
    private static final long NBR_ITERATIONS_TO_FADE_IN_BARS_TO_RUN = ATTACK_NBR_OF_FRAMES;

    private static final long STARTUP_ANIMATION_DURATION = 400;
    private static final int DELAY_MS = 46;
    private static final long FADE_IN_DURATION = 200;
    /**
     * Integer division, 400 / 46 = 8, so each startup step adds (0.7 - 0.65) / 8 = 0.00625 to the
     * radius. The real step count depends on how many loops fit in 400 ms.
     */
    private static final long NBR_ITERATIONS_FOR_STARTUP_ANIMATION_TO_RUN = STARTUP_ANIMATION_DURATION / DELAY_MS;
    private float mCurrentRadius;
    private float[] mBarLength;
    private int[] mDecreaseBarLength;
    private float[] mInnerColor;
    private float[] mOuterColor;



    /**
     * Colors are RGBA floats in 0..1, returned as clones so callers can change their copy.
     */
    public static class AnimationColors {
        //Colors used to animate.
        private static final float[] TRACKTV_COLOR = {200/255f, 45/255f, 59/255f, 255/255f};
        private static final float[] TRACKID_COLOR = {190/255f, 5/255f, 189/255f, 255/255f};
        private static final float[] MATCH_INNER_COLOR = {51/255f, 181/255f, 229/255f, 255/255f};

        public enum Type{TRACKID, TRACKID_TV};

        public static float[] getAnimationColor(Type appType)
        {
            // Only TRACKID gets its own color; every other type gets the TV color.
            return appType == Type.TRACKID ? TRACKID_COLOR.clone() : TRACKTV_COLOR.clone();
        }

        public static float[] getMatchColor(Type appType) {
            // The type is not used; every type gets the same match color.
            return MATCH_INNER_COLOR.clone();
        }
    };

    public TrackingAnimationController(SoundBarsSurface surface, Context ctx) {
        this(surface, ctx, AnimationColors.Type.TRACKID_TV,  null);
    }

    public TrackingAnimationController(SoundBarsSurface surface, Context ctx, AnimationColors.Type appType, View bckView)  {

        mSurface = surface;
        mAnimationColor = AnimationColors.getAnimationColor(appType);
        mMatchColor = AnimationColors.getMatchColor(appType);
        mBckView = bckView;

        surface.setController(new SoundBarsSurface.SoundEffectController() {

            private float[] mLengths;

            private float mRotation = 0;

            @Override
            public View getBackgroundView() {
                return mBckView;
            }

            // All bar arrays are sized by the renderer's bar count, and both inner and outer
            // colors start as the animation color.
            @Override
            public void onInit(SoundBarsRenderer renderer) {
                //Init arrays
                mBarLength = new float[renderer.getNumBars()];
                mDecreaseBarLength = new int[renderer.getNumBars()];
                mLengths = new float[renderer.getNumBars()];

                mInnerColor = new float[mAnimationColor.length];
                mOuterColor = new float[mAnimationColor.length];

                //Set the colors to inner and outer
                System.arraycopy(mAnimationColor, 0, mInnerColor, 0, mAnimationColor.length);
                System.arraycopy(mAnimationColor, 0, mOuterColor, 0, mAnimationColor.length);

                renderer.setInnerColor(mAnimationColor);
                renderer.setOuterColor(mAnimationColor);

            }

            @Override
            public void onNextFrame(SoundBarsRenderer renderer) {
                for (int i = 0; i < mLengths.length; i++) {
                    if(mBarLength[i] > mLengths[i]) {
                        // A growing bar closes a quarter of the gap each frame, e.g. target 0.8
                        // from 0 gives 0.2, 0.35, 0.4625. A shrinking bar jumps straight to its
                        // target.
                        mLengths[i] = mLengths[i] +  ((mBarLength[i] - mLengths[i]) / (float)(ATTACK_NBR_OF_FRAMES));
                    } else {
                        mLengths[i] = mBarLength[i];
                    }
                }
                renderer.setInnerColor(mInnerColor);
                renderer.setOuterColor(mOuterColor);
                renderer.setLengths(mLengths);
                renderer.setRotation(mRotation);
                renderer.setInnerRadius(mCurrentRadius);

                // Rotation keeps adding rotatingSpeed on each frame and is never wrapped.
                mRotation += rotatingSpeed;

                // Slowly decrease the sound bars to zero
                for (int i=0; i < mBarLength.length; i++) {
                    // After more than four frames without a new value, the target loses 1/13 of
                    // itself each frame, e.g. 1.0, 0.923, 0.852. run() resets the counter when it
                    // sets the bar.
                    if (mDecreaseBarLength[i] > (int)NBR_ITERATIONS_TO_FADE_IN_BARS_TO_RUN) {
                        mBarLength[i] = mBarLength[i] - (mBarLength[i] / mReduceSpeed);
                    }
                    mDecreaseBarLength[i]++;
                }
            }
        });
    }

    public void updateVolume(float volume) {
        mVolume = volume;
    }

    public synchronized void startAnimation()
    {
        // Stops any earlier worker first, so only one loop writes the shared arrays.
        killRunningThread();
        running  = true;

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

        if(!weHaveAMatch) {
            resetCurrentRadius();
            for (int i=0; i < mBarLength.length; i++) {
                mBarLength[i] = 0;
            }
        }

        mSurface.setAnimate(false);
        killRunningThread();
    }

    /**
     * Waits up to one second for the worker to end. It retries only when interrupted, then drops
     * the thread reference either way.
     */
    private synchronized void killRunningThread() {
        running = false;
        if(thread != null) {
            boolean retry = thread.isAlive();
            while(retry) {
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

    /**
     * Copies into the arrays that onNextFrame passes to the renderer, so the new colors show on
     * the next frame.
     */
    public void setMatchState(boolean matchState) {
        weHaveAMatch = matchState;

        if (matchState) {
            //Set inner and outer to match color.
            System.arraycopy(mMatchColor, 0, mInnerColor, 0, mMatchColor.length);
            System.arraycopy(mMatchColor, 0, mOuterColor, 0, mMatchColor.length);

        } else {
            //Restore the animation color on inner and outer
            System.arraycopy(mAnimationColor, 0, mInnerColor, 0, mAnimationColor.length);
            System.arraycopy(mAnimationColor, 0, mOuterColor, 0, mAnimationColor.length);
        }
    }

    private double barLengthTvAdjusted(double volume, double zeroLevel, int base) {
        double bLength;
        if(volume < zeroLevel) {
            volume = zeroLevel;
        }
        // Volume is clamped to zeroLevel, and the ratio is how far it sits from zeroLevel toward 0
        // dB, then log base `base` of ratio times base. E.g. zeroLevel -65, volume -32.5: ratio
        // 0.5, log30(15) ≈ 0.796. At 0 dB the result is 1, and a ratio of 1/30 gives 0.
        bLength = (Math.abs((zeroLevel - volume) / zeroLevel));
        bLength = Math.log(bLength * base) / Math.log(base);

        return bLength;
    }

    @Override
    /********************************
     * should be run on bg thread
     *******************************/
    public void run() {
        int barUpdateSpeedCounter = 0;
        float fadeInAmp = 0;

        float volAcc = 0;

        long animationStartTime = System.currentTimeMillis();

        while (running) {
            barUpdateSpeedCounter++;
            final long loopStartTime = System.currentTimeMillis();

            // The startup phase is measured in wall time from thread start, not in loop counts.
            final boolean isStartupAnimationRunning = loopStartTime - animationStartTime < STARTUP_ANIMATION_DURATION;

            if(isStartupAnimationRunning && !weHaveAMatch) {
                //If not a match, grow radius 
                final float radiusDelta = RADIUS - STARTUP_RADIUS;
                final float diffPerLoop = radiusDelta / (float)NBR_ITERATIONS_FOR_STARTUP_ANIMATION_TO_RUN;
                mCurrentRadius += diffPerLoop;
            } else if (!weHaveAMatch) {
                float volume = mVolume;
                //Sum some volume samples together
                volAcc = volAcc + volume;

                //Average them
                if(barUpdateSpeedCounter % mBarUpdateSpeed == 0) {

                    //Convert the volume to a bar length.
                    volume = volAcc / ((float)mBarUpdateSpeed);
                    volAcc = 0;
                    // The zero level follows the quietest average seen downward but never below
                    // -75 dB, so the bar scale adapts to the background noise.
                    if(volume < mZeroLevel) {
                        mZeroLevel = Math.max(volume, -75);
                    }
                    volume = (float) barLengthTvAdjusted(volume, mZeroLevel, mBase);

                    final long animationDuration = loopStartTime - animationStartTime;

                    //Fade in bars right after the startup animation
                    if ( animationDuration <= STARTUP_ANIMATION_DURATION + FADE_IN_DURATION) {
                        // With mBarUpdateSpeed 1, about four updates fall in the 200 ms after
                        // startup, scaling bars by 0.25, 0.5, 0.75 and 1.0.
                        fadeInAmp += 0.25f;
                        volume *= fadeInAmp;
                    }

                    // New bars are set only when the volume beats the current target at
                    // barToUpdate; otherwise the decay in onNextFrame goes on.
                    if (volume > mBarLength[barToUpdate]) {
                        // Just a randomizer. 1.00 would be 100%. 0.05 would be 5%.
                        float randomizer = 0.95f;

                        // Picks which of the six bars gets the full volume, an index from 1 to 4.
                        int fullValueBar = (random.nextInt(NBR_BARS_TO_UPDATE - 2) + 1);

                        int theBarToUpdate;
                        for (int i = 0; i < NBR_BARS_TO_UPDATE; i++) {
                            // Six neighbouring bars are set, wrapping past the last bar back to
                            // index 0.
                            theBarToUpdate = (barToUpdate + i) % (mBarLength.length);
                            // Only set max value to one of the updated bars using fullValueBar.
                            mBarLength[theBarToUpdate] = volume;

                            if (i != fullValueBar) {
                                // Other bars get volume times nextInt(95)/100 plus 5% of volume,
                                // so between 5% and 99% of the full value.
                                mBarLength[theBarToUpdate] = mBarLength[theBarToUpdate] *
                                        random.nextInt((int)(100.0f * randomizer)) / 100.0f +
                                        volume * (1.0f - randomizer);
                            }
                            // Restart the bar decrease speed counter
                            mDecreaseBarLength[theBarToUpdate] = 0;
                        }
                    }
                    // The next group starts at a random bar, so the peaks jump around the circle.
                    barToUpdate = random.nextInt(mBarLength.length);
                }
            }

            try {
                // An interrupt is only logged; the loop ends only when running turns false.
                Thread.sleep(DELAY_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
