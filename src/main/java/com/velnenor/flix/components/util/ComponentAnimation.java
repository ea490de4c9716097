/*
 * Builds, on top of AnimationSet, a set of child animations that drive one component's position,
 * rotation, scaling, size, alpha and descendant alpha. Each property setter resolves the CURRENT
 * sentinel against the component at call time. The first call adds the child animation and stores
 * the returned index in a per-property field; every call then updates that child's range, and
 * later calls reuse the same child. The removers free a child and reset its index field so a later
 * setter adds a new one. The start and finish hooks change visibility and scene membership of the
 * main component, which may differ from the component being animated.
 */
package com.velnenor.flix.components.util;

import android.view.animation.Interpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;

public class ComponentAnimation extends AnimationSet {

    /**
     * Sentinel meaning the component's value at the moment the setter is called. It is tested with
     * ==, which holds for infinity, so a real infinite value cannot be requested.
     */
    public static final float CURRENT = Float.POSITIVE_INFINITY;

    /**
     * mMainComponent receives the visibility, removal and scene-invalidation effects, while
     * mComponent is the one whose properties are animated. Both are the same unless
     * setComponentToAnimate overrides the latter.
     */
    protected Component mMainComponent;
    protected Component mComponent;

    protected boolean mSetVisibleOnStart;

    protected boolean mSetInvisibleOnEnd;

    protected boolean mRemoveOnEnd;

    protected boolean mRemoveOnEndClearAll;

    protected static final int NOT_INITIALIZED = -1;

    /**
     * Index of each property's child animation within the set, or NOT_INITIALIZED while that
     * property has no child.
     */
    protected int mAnimX = NOT_INITIALIZED;
    protected int mAnimY = NOT_INITIALIZED;
    protected int mAnimZ = NOT_INITIALIZED;
    protected int mAnimRotX = NOT_INITIALIZED;
    protected int mAnimRotY = NOT_INITIALIZED;
    protected int mAnimRotZ = NOT_INITIALIZED;
    protected int mAnimScaleX = NOT_INITIALIZED;
    protected int mAnimScaleY = NOT_INITIALIZED;
    protected int mAnimSize = NOT_INITIALIZED;
    protected int mAnimAlpha = NOT_INITIALIZED;
    protected int mAnimDescAlpha = NOT_INITIALIZED;

    public ComponentAnimation(Component component) {
        super();
        setComponent(component);
    }

    public ComponentAnimation(Component component, long duration) {
        super(duration);
        setComponent(component);
    }

    public ComponentAnimation(Component component, long duration, long delay) {
        super(duration, delay);
        setComponent(component);
    }

    public ComponentAnimation setPosition(float startX, float startY, float endX, float endY) {
        setX(startX, endX);
        setY(startY, endY);
        return this;
    }

    public ComponentAnimation setPosition(float startX, float startY, float startZ,
            float endX, float endY, float endZ) {
        setX(startX, endX);
        setY(startY, endY);
        setZ(startZ, endZ);
        return this;
    }

    /**
     * CURRENT is resolved now, not when the animation starts. For example, setX(CURRENT, 300) with
     * the component at x 40 animates from 40 to 300, even if x changes before the animation runs.
     */
    public ComponentAnimation setX(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getX();
        }
        if (end == CURRENT) {
            end = mComponent.getX();
        }
        if (mAnimX == NOT_INITIALIZED) {
            // The child reads the mComponent field at each update, so a later
            // setComponentToAnimate redirects it to the new component.
            mAnimX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    mComponent.setX(val);
                }
            });
        }
        // Calling setX again only replaces the range of the existing child; it never adds a second
        // X animation.
        getX().setRange(start, end);
        return this;
    }

    public ComponentAnimation setY(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getY();
        }
        if (end == CURRENT) {
            end = mComponent.getY();
        }
        if (mAnimY == NOT_INITIALIZED) {
            mAnimY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    mComponent.setY(val);
                }
            });
        }
        getY().setRange(start, end);
        return this;
    }

    public ComponentAnimation setZ(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getZ();
        }
        if (end == CURRENT) {
            end = mComponent.getZ();
        }
        if (mAnimZ == NOT_INITIALIZED) {
            mAnimZ = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    mComponent.setZ(val);
                }
            });
        }
        getZ().setRange(start, end);
        return this;
    }

    public ComponentAnimation setScaling(float start, float end) {
        setScalingX(start, end);
        setScalingY(start, end);
        return this;
    }

    public ComponentAnimation setScaling(float startX, float startY, float endX, float endY) {
        setScalingX(startX, endX);
        setScalingY(startY, endY);
        return this;
    }

    /**
     * Converts target sizes into scale factors relative to the component's current width and
     * height. A 200 wide component with endWidth 100 gets an end scale of 0.5, and CURRENT gives
     * 1. The component must have non-zero width and height, since float division by zero yields
     * infinity or NaN.
     */
    public ComponentAnimation setScalingToSize(float startWidth, float startHeight, float endWidth,
            float endHeight) {

        float componentWidth = mComponent.getWidth();
        float componentHeight = mComponent.getHeight();

        if (startHeight == CURRENT) {
            startHeight = componentHeight;
        }
        if (endHeight == CURRENT) {
            endHeight = componentHeight;
        }
        if (startWidth == CURRENT) {
            startWidth = componentWidth;
        }
        if (endWidth == CURRENT) {
            endWidth = componentWidth;
        }

        startWidth /= componentWidth;
        endWidth /= componentWidth;

        startHeight /= componentHeight;
        endHeight /= componentHeight;

        setScalingX(startWidth, endWidth);
        setScalingY(startHeight, endHeight);
        return this;
    }

    public ComponentAnimation setScalingX(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getScalingX();
        }
        if (end == CURRENT) {
            end = mComponent.getScalingX();
        }
        if (mAnimScaleX == NOT_INITIALIZED) {
            mAnimScaleX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    // Keeps the Y scale as it currently is, so the X and Y children can run
                    // together without overwriting each other's axis.
                    mComponent.setScaling(val, mComponent.getScalingY());
                }
            });
        }
        getScalingX().setRange(start, end);
        return this;
    }

    public ComponentAnimation setScalingY(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getScalingY();
        }
        if (end == CURRENT) {
            end = mComponent.getScalingY();
        }
        if (mAnimScaleY == NOT_INITIALIZED) {
            mAnimScaleY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    mComponent.setScaling(mComponent.getScalingX(), val);
                }
            });
        }
        getScalingY().setRange(start, end);
        return this;
    }

    /**
     * The single-axis form rotates around Z only.
     */
    public ComponentAnimation setRotation(float start, float end) {
        return setRotationZ(start, end);
    }

    public ComponentAnimation setRotation(float startX, float startY, float startZ,
            float endX, float endY, float endZ) {
        setRotationX(startX, endX);
        setRotationY(startY, endY);
        setRotationZ(startZ, endZ);
        return this;
    }

    public ComponentAnimation setRotationX(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationX();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationX();
        }
        if (mAnimRotX == NOT_INITIALIZED) {
            mAnimRotX = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    // Each rotation child writes only its own axis and rereads the other two from
                    // the component, so X, Y and Z rotations combine.
                    mComponent.setRotation(val, mComponent.getRotationY(), mComponent.getRotationZ());
                }
            });
        }
        getRotationX().setRange(start, end);
        return this;
    }

    public ComponentAnimation setRotationY(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationY();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationY();
        }
        if (mAnimRotY == NOT_INITIALIZED) {
            mAnimRotY = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    mComponent.setRotation(mComponent.getRotationX(), val, mComponent.getRotationZ());
                }
            });
        }
        getRotationY().setRange(start, end);
        return this;
    }

    public ComponentAnimation setRotationZ(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getRotationZ();
        }
        if (end == CURRENT) {
            end = mComponent.getRotationZ();
        }
        if (mAnimRotZ == NOT_INITIALIZED) {
            mAnimRotZ = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    mComponent.setRotation(mComponent.getRotationX(), mComponent.getRotationY(), val);
                }
            });
        }
        getRotationZ().setRange(start, end);
        return this;
    }

    public ComponentAnimation setAlpha(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getAlpha();
        }
        if (end == CURRENT) {
            end = mComponent.getAlpha();
        }
        if (mAnimAlpha == NOT_INITIALIZED) {
            mAnimAlpha = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    mComponent.setAlpha(val);
                }
            });
        }
        getAlpha().setRange(start, end);
        return this;
    }

    public ComponentAnimation setDescendantAlpha(float start, float end) {
        if (start == CURRENT) {
            start = mComponent.getDescendantAlpha();
        }
        if (end == CURRENT) {
            end = mComponent.getDescendantAlpha();
        }
        if (mAnimDescAlpha == NOT_INITIALIZED) {
            mAnimDescAlpha = addAnimation(new Animation() {
                @Override
                public void onUpdate(float val, float gain) {
                    mComponent.setDescendantAlpha(val);
                }
            });
        }
        getDescendantAlpha().setRange(start, end);
        return this;
    }

    /**
     * Height is passed as CURRENT, so the size child keeps the current height. Width and height
     * share one SizeAnimation, so a later setHeight call resets the width range to the current
     * width; use setSize to animate both.
     */
    public ComponentAnimation setWidth(float start, float end) {
        return setSize(start, CURRENT, end, CURRENT);
    }

    public ComponentAnimation setHeight(float start, float end) {
        return setSize(CURRENT, start, CURRENT, end);
    }

    public ComponentAnimation setSize(float startWidth, float startHeight, float endWidth, float endHeight) {
        if (startWidth == CURRENT) {
            startWidth = mComponent.getWidth();
        }
        if (startHeight == CURRENT) {
            startHeight = mComponent.getHeight();
        }
        if (endWidth == CURRENT) {
            endWidth = mComponent.getWidth();
        }
        if (endHeight == CURRENT) {
            endHeight = mComponent.getHeight();
        }
        if (mAnimSize == NOT_INITIALIZED) {
            // Unlike the property children above, SizeAnimation keeps the component passed here,
            // so a later setComponentToAnimate does not redirect it.
            mAnimSize = addAnimation(new SizeAnimation(mComponent));
        }
        // getSize casts the stored child back to SizeAnimation, which holds only while mAnimSize
        // indexes the child added here.
        getSize().setSize(startWidth, startHeight, endWidth, endHeight);
        return this;
    }

    /**
     * Set component. The component will be used as main component and as component to animate.
     */
    public void setComponent(Component component) {
        // Resets both references, so any earlier setComponentToAnimate override is discarded.
        mMainComponent = component;
        mComponent = component;
    }

    public Component getComponent() {
        return mMainComponent;
    }

    /**
     * Override the component which should be animated.
     */
    public void setComponentToAnimate(Component componentToAnimate) {
        // Call this before any setter that uses CURRENT, because those setters read from the
        // component to animate at call time.
        mComponent = componentToAnimate;
    }

    public Component getComponentToAnimate() {
        return mComponent;
    }

    public Animation getX() {
        return getAnimation(mAnimX);
    }

    public Animation getY() {
        return getAnimation(mAnimY);
    }

    public Animation getZ() {
        return getAnimation(mAnimZ);
    }

    public Animation getScalingX() {
        return getAnimation(mAnimScaleX);
    }

    public Animation getScalingY() {
        return getAnimation(mAnimScaleY);
    }

    public Animation getRotationX() {
        return getAnimation(mAnimRotX);
    }

    public Animation getRotationY() {
        return getAnimation(mAnimRotY);
    }

    public Animation getRotationZ() {
        return getAnimation(mAnimRotZ);
    }

    public SizeAnimation getSize() {
        return (SizeAnimation) getAnimation(mAnimSize);
    }

    public Animation getAlpha() {
        return getAnimation(mAnimAlpha);
    }

    public Animation getDescendantAlpha() {
        return getAnimation(mAnimDescAlpha);
    }

    public boolean removePosition() {
        // The non-short-circuit | runs all three removals; the result is true when at least one
        // child was removed.
        return removeX() | removeY() | removeZ();
    }

    public boolean removeX() {
        return removeChild(mAnimX);
    }

    public boolean removeY() {
        return removeChild(mAnimY);
    }

    public boolean removeZ() {
        return removeChild(mAnimZ);
    }

    public boolean removeScaling() {
        return removeScalingX() | removeScalingY();
    }

    public boolean removeScalingX() {
        return removeChild(mAnimScaleX);
    }

    public boolean removeScalingY() {
        return removeChild(mAnimScaleY);
    }

    public boolean removeRotation() {
        return removeRotationX() | removeRotationY() | removeRotationZ();
    }

    public boolean removeRotationX() {
        return removeChild(mAnimRotX);
    }

    public boolean removeRotationY() {
        return removeChild(mAnimRotY);
    }

    public boolean removeRotationZ() {
        return removeChild(mAnimRotZ);
    }

    public boolean removeSize() {
        return removeChild(mAnimSize);
    }

    public boolean removeAlpha() {
        return removeChild(mAnimAlpha);
    }

    public boolean removeDescendantAlpha() {
        return removeChild(mAnimDescAlpha);
    }

    private boolean removeChild(int index) {
        // Returns false for a property that never had a child, or when removeAnimation yields
        // null. The index test comes first, so NOT_INITIALIZED is never passed to removeAnimation.
        if (index == NOT_INITIALIZED || removeAnimation(index) == null) {
            return false;
        }
        // Only the field holding the removed index is reset. After this the matching setter adds a
        // fresh child instead of reaching the freed slot.
        mAnimX = clearIfRemoved(mAnimX, index);
        mAnimY = clearIfRemoved(mAnimY, index);
        mAnimZ = clearIfRemoved(mAnimZ, index);
        mAnimRotX = clearIfRemoved(mAnimRotX, index);
        mAnimRotY = clearIfRemoved(mAnimRotY, index);
        mAnimRotZ = clearIfRemoved(mAnimRotZ, index);
        mAnimScaleX = clearIfRemoved(mAnimScaleX, index);
        mAnimScaleY = clearIfRemoved(mAnimScaleY, index);
        mAnimSize = clearIfRemoved(mAnimSize, index);
        mAnimAlpha = clearIfRemoved(mAnimAlpha, index);
        mAnimDescAlpha = clearIfRemoved(mAnimDescAlpha, index);
        return true;
    }

    private static int clearIfRemoved(int anim, int removed) {
        // A removed child leaves a null slot; the other children keep their index.
        return anim == removed ? NOT_INITIALIZED : anim;
    }

    public ComponentAnimation setVisibleOnStart(boolean setVisible) {
        mSetVisibleOnStart = setVisible;
        return this;
    }

    /**
     * Passing true makes onFinish hide the main component.
     */
    public ComponentAnimation setInvisibleOnEnd(boolean setVisible) {
        mSetInvisibleOnEnd = setVisible;
        return this;
    }

    /**
     * Set if component shall be removed from the scene at end of animation.
     */
    public ComponentAnimation setRemoveOnEnd(boolean removeOnEnd) {
        return setRemoveOnEnd(removeOnEnd, false);
    }

    /**
     * Set if component shall be removed from the scene at end of animation and if all
     * its descendants shall be cleared as well.
     */
    public ComponentAnimation setRemoveOnEnd(boolean removeOnEnd, boolean clearAll) {
        // clearAll only takes effect when removeOnEnd is also true.
        mRemoveOnEnd = removeOnEnd;
        mRemoveOnEndClearAll = clearAll;
        return this;
    }

    /**
     * These overrides narrow the return type so calls can chain with the ComponentAnimation
     * setters. The cast succeeds only if the superclass returns this object.
     */
    @Override
    public ComponentAnimation setDuration(long duration) {
        return (ComponentAnimation) super.setDuration(duration);
    }

    @Override
    public ComponentAnimation setDelay(long delay) {
        return (ComponentAnimation) super.setDelay(delay);
    }

    @Override
    public ComponentAnimation setInterpolator(Interpolator interpolator) {
        return (ComponentAnimation) super.setInterpolator(interpolator);
    }

    @Override
    public void onStart() {
        // Acts on mMainComponent, so when another component is being animated, it is still the
        // main one that is shown.
        if (mSetVisibleOnStart) {
            mMainComponent.setVisible(true);
        }
    }

    @Override
    public void onFinish() {
        if (mSetInvisibleOnEnd) {
            mMainComponent.setVisible(false);
        }
        // Hiding happens first, then removal from the scene, and descendants are cleared only
        // after the component has left the scene.
        if (mRemoveOnEnd) {
            mMainComponent.removeFromScene();
            if (mRemoveOnEndClearAll) {
                mMainComponent.clearAllDescendants();
            }
        }
    }

    /**
     * Override if necessary. Default impl. just invalidates the scene
     */
    @Override
    public void onUpdate(float val, float gain) {
        // Only requests a redraw of the main component's scene; the property values themselves are
        // applied by the child animations.
        mMainComponent.getScene().invalidate();
    }

    /**
     * Child animation that sets width and height together from stored start and end pairs. The
     * values are plain sizes, not scale factors, and stay at zero until setSize is called.
     */
    public static class SizeAnimation extends Animation {

        private final Component mComponent;
        private float mStartWidth;
        private float mStartHeight;
        private float mEndWidth;
        private float mEndHeight;

        public SizeAnimation(Component component) {
            mComponent = component;
        }

        public void setSize(float startWidth, float startHeight, float endWidth, float endHeight) {
            mStartWidth = startWidth;
            mStartHeight = startHeight;
            mEndWidth = endWidth;
            mEndHeight = endHeight;
        }

        public float getStartWidth() {
            return mStartWidth;
        }

        public float getStartHeight() {
            return mStartHeight;
        }

        public float getEndWidth() {
            return mEndWidth;
        }

        public float getEndHeight() {
            return mEndHeight;
        }

        @Override
        public void onUpdate(float val, float gain) {
            // Each dimension is interpolated separately by val between its start and end, and both
            // are applied in one setSize call.
            mComponent.setSize(interpolate(mStartWidth, mEndWidth, val),
                    interpolate(mStartHeight, mEndHeight, val));
        }

    }

}
