package com.velnenor.flix.util;

import android.view.animation.Interpolator;

/**
 * A value animated from a start to an end over a duration, after an optional delay. It runs as a
 * {@link Scheduler.Task}: each update computes the progress from the scheduler time, passes it
 * through the interpolator and calls {@link #onUpdate(float, float)}. The task ends after the
 * update at full progress, followed by {@link #onFinish()}.
 */
public abstract class Animation implements Scheduler.Task {

    private static final long NOT_STARTED = -1;

    protected long mDuration;
    protected long mDelay;
    protected float mStart = 0f;
    protected float mEnd = 1f;
    protected Interpolator mInterpolator;

    /**
     * The scheduler time at which the animation began, delay included, or NOT_STARTED.
     */
    private long mStartTime = NOT_STARTED;
    private boolean mStarted;

    public Animation() {
        this(0);
    }

    public Animation(long duration) {
        this(duration, 0);
    }

    public Animation(long duration, long delay) {
        mDuration = duration;
        mDelay = delay;
    }

    /**
     * Sets the values that the progress 0 and 1 map to. The default is 0 to 1.
     */
    public Animation setRange(float start, float end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    public Animation setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public Animation setDelay(long delay) {
        mDelay = delay;
        return this;
    }

    /**
     * Sets the interpolator applied to the progress; null means linear.
     */
    public Animation setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    @Override
    public boolean onUpdate(long time) {
        if (mStartTime == NOT_STARTED) {
            mStartTime = time;
        }
        final long elapsed = time - mStartTime - mDelay;
        if (elapsed < 0) {
            return true;
        }
        if (!mStarted) {
            mStarted = true;
            dispatchStart();
        }
        final float progress = mDuration > 0 ? Math.min(1f, (float) elapsed / mDuration) : 1f;
        update(mInterpolator != null ? mInterpolator.getInterpolation(progress) : progress);
        if (progress >= 1f) {
            // Reset first, so the animation can be added again from its finish callback.
            mStartTime = NOT_STARTED;
            mStarted = false;
            dispatchFinish();
            return false;
        }
        return true;
    }

    /**
     * Applies an interpolated progress: the value in the range and the progress itself go to
     * {@link #onUpdate(float, float)}.
     */
    protected void update(float fraction) {
        onUpdate(interpolate(mStart, mEnd, fraction), fraction);
    }

    protected void dispatchStart() {
        onStart();
    }

    protected void dispatchFinish() {
        onFinish();
    }

    /**
     * Called before the first update, when the delay has passed.
     */
    public void onStart() {
    }

    /**
     * Called after the last update.
     */
    public void onFinish() {
    }

    /**
     * Called on every update.
     *
     * @param val the value between the start and end of the range
     * @param gain the interpolated progress, 0 at the start and 1 at the end
     */
    public abstract void onUpdate(float val, float gain);

    public static float interpolate(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }
}
