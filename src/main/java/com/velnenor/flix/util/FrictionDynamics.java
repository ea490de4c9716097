package com.velnenor.flix.util;

/**
 * Dynamics where the velocity, in value units per second, decays by friction and the value
 * follows it. It has no target.
 */
public class FrictionDynamics extends Dynamics {

    private float mFriction;

    /**
     * @param friction the fraction of the velocity lost per second is 1 - e^-friction
     */
    public FrictionDynamics(float friction) {
        mFriction = friction;
    }

    public void setFriction(float friction) {
        mFriction = friction;
    }

    @Override
    protected void onUpdate(int dt) {
        final float seconds = dt / 1000f;
        mVelocity *= (float) Math.exp(-mFriction * seconds);
        mValue += mVelocity * seconds;
    }

    @Override
    public boolean hasTarget() {
        return false;
    }
}
