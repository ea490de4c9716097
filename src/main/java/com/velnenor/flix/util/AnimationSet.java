package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * An animation that drives child animations with its own progress: each update applies the set's
 * interpolated progress to every child's range, then to the set itself. The children's own
 * durations, delays and interpolators are not used.
 */
public abstract class AnimationSet extends Animation {

    /**
     * Removed children leave a null slot, so the index of every other child stays the same.
     */
    private final ArrayList<Animation> mAnimations = new ArrayList<Animation>();

    public AnimationSet() {
        super();
    }

    public AnimationSet(long duration) {
        super(duration);
    }

    public AnimationSet(long duration, long delay) {
        super(duration, delay);
    }

    /**
     * Adds a child animation.
     *
     * @return the index of the child, which stays valid until the child is removed
     */
    public int addAnimation(Animation animation) {
        mAnimations.add(animation);
        return mAnimations.size() - 1;
    }

    /**
     * The child at the index, or null if there is none.
     */
    public Animation getAnimation(int index) {
        return index >= 0 && index < mAnimations.size() ? mAnimations.get(index) : null;
    }

    /**
     * Removes the child at the index.
     *
     * @return the removed child, or null if there was none
     */
    public Animation removeAnimation(int index) {
        Animation animation = getAnimation(index);
        if (animation != null) {
            mAnimations.set(index, null);
        }
        return animation;
    }

    @Override
    protected void update(float fraction) {
        for (int i = 0; i < mAnimations.size(); i++) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.update(fraction);
            }
        }
        super.update(fraction);
    }

    @Override
    protected void dispatchStart() {
        for (int i = 0; i < mAnimations.size(); i++) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.dispatchStart();
            }
        }
        super.dispatchStart();
    }

    @Override
    protected void dispatchFinish() {
        for (int i = 0; i < mAnimations.size(); i++) {
            Animation animation = mAnimations.get(i);
            if (animation != null) {
                animation.dispatchFinish();
            }
        }
        super.dispatchFinish();
    }
}
