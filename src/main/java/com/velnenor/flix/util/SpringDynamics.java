package com.velnenor.flix.util;

/**
 * Dynamics of a unit mass on a spring pulling the value towards the target. Velocity is in value
 * units per second.
 */
public class SpringDynamics extends Dynamics {

    private float mStiffness;
    private float mDampingCoefficient;

    /**
     * @param stiffness the spring force per unit of distance from the target
     * @param damping the damping ratio, where 1 is critical damping: the fastest approach
     *                without overshooting
     */
    public void setSpring(float stiffness, float damping) {
        mStiffness = stiffness;
        mDampingCoefficient = 2f * damping * (float) Math.sqrt(stiffness);
    }

    @Override
    protected void onUpdate(int dt) {
        final float seconds = dt / 1000f;
        final float acceleration = mStiffness * (mTarget - mValue) - mDampingCoefficient * mVelocity;
        mVelocity += acceleration * seconds;
        mValue += mVelocity * seconds;
    }

    @Override
    public boolean hasTarget() {
        return true;
    }
}
