package com.velnenor.flix.util;

/**
 * Simulation driving a single value towards a target over time.
 */
public abstract class Dynamics {

    /**
     * Times are in milliseconds. Steps are 10 ms, and any gap over 500 ms is not simulated.
     */
    private static final int TIMESTEP = 10;
    private static final int MAX_TIMESTEP = TIMESTEP * 50;

    /**
     * Defaults: distance tolerance 0.001, velocity tolerance 0.01 (EPSILON * TIMESTEP).
     */
    private static final float EPSILON = 0.001f;

    /** The maximum velocity (absolute value) to be considered at rest. */
    protected float mVelocityTolerance = EPSILON * TIMESTEP;

    /** The maximum distance (absolute value) from target to be considered at rest. */
    protected float mDistanceTolerance = EPSILON;

    protected float mTarget;
    protected float mValue;
    protected float mVelocity;

    protected float mPrevValue;
    protected float mDelta;
    protected long mLastTime;

    protected Dynamics() {
        reset();
    }

    /**
     * Resets the simulation.
     */
    public void reset() {
        // With mLastTime at -500, any later update(time) with time > 0 gives dt > 500. That update
        // is skipped and only records the time.
        mLastTime = -MAX_TIMESTEP;
        // Later deltas then count only simulated motion, not jumps made through setValue().
        mPrevValue = mValue;
    }

    /**
     * Resets the simulation now.
     * Useful for avoiding a jump when continuing with a new target
     * and a new value after it hasn't been running for a while.
     * Note that we need to pass in the current time as it's used internally for delta calculations.
     * @param time the current time in milliseconds
     */
    public void startNow(long time) {
        mLastTime = time;
        mPrevValue = mValue;
    }

    protected abstract void onUpdate(int dt);

    /**
     * Set the current value.
     * @param value
     */
    public void setValue(float value) {
        mValue = value;
    }

    /**
     * Get the current value.
     * @return the current value
     */
    public float getValue() {
        return mValue;
    }

    /**
     * Gets the change in value since the last call to {@link #update(long)}.
     * @return the delta value
     */
    public float getDelta() {
        return mDelta;
    }

    /**
     * Set the current velocity of the value.
     * @param velocity
     */
    public void setVelocity(float velocity) {
        mVelocity = velocity;
    }

    /**
     * Get the current velocity.
     * @return the current velocity
     */
    public float getVelocity() {
        return mVelocity;
    }

    /**
     * Set the value for which absolute velocity is considered to be at rest.
     * @param velocity
     */
    public void setAtRestVelocity(float velocity) {
        mVelocityTolerance = velocity;
    }

    /**
     * Set the value for which absolute distance from target is considered to be at rest.
     * @param distance
     */
    public void setAtRestDistance(float distance) {
        mDistanceTolerance = distance;
    }

    /**
     * Convenience method for setting both absolute velocity and distance for
     * which the value is considered being at rest.
     * @param tolerance for both velocity and distance
     */
    public void setAtRestTolerance(float tolerance) {
        // Keeps the default 10:1 ratio of velocity to distance tolerance: 0.001 gives 0.01.
        mVelocityTolerance = tolerance * 10;
        mDistanceTolerance = tolerance;
    }

    /**
     * Checks if the value has stopped moving, which occurs when velocity has come to
     * a stop and position is close to target.
     * @return true if at rest
     */
    public boolean isAtRest() {
        // The comparisons are strict, so a tolerance of 0 never reports rest.
        boolean closeToTarget = Math.abs(mValue - mTarget) < mDistanceTolerance;
        boolean velocityIsZero = Math.abs(mVelocity) < mVelocityTolerance;
        return velocityIsZero && closeToTarget;
    }

    /**
     * Sets the value and velocity to be at rest state.
     */
    public void setToRest() {
        // Without a target only the velocity is cleared and the value stays where it is.
        if (hasTarget()) {
            mValue = mTarget;
        }
        mVelocity = 0;
    }

    /**
     * Checks if a target is set.
     */
    public abstract boolean hasTarget();

    /**
     * Sets the target, pulling the value towards it.
     * @param target the target value
     */
    public void setTarget(float target) {
        mTarget = target;
    }

    /**
     * Gets the target.
     * @return the target
     */
    public float getTarget() {
        return mTarget;
    }

    protected float getDistanceToTarget() {
        return mTarget - mValue;
    }

    /**
     * Updates the simulation. Time deltas larger than MAX_TIMESTEP are skipped,
     * others are split into steps of TIMESTEP.
     * This will modify {@link #getValue() value} and {@link #getVelocity() velocity}.
     * @param time the current time in milliseconds
     */
    public void update(long time) {
        // A negative dt, from time going backwards, runs no steps but still updates mLastTime.
        long dt = time - mLastTime;

        if (dt > MAX_TIMESTEP) {
            // Large deltas are skipped rather than simulated.
            dt = 0;
        }

        while (dt > 0) {
            // A 25 ms gap runs steps of 10, 10 and 5.
            int step = (int) Math.min(dt, TIMESTEP);
            onUpdate(step);
            dt -= TIMESTEP;
        }

        // The delta covers everything simulated in this call, across all steps.
        mDelta = mValue - mPrevValue;
        mPrevValue = mValue;
        mLastTime = time;
    }

}
