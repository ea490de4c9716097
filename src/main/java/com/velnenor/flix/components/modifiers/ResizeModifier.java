package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * Adds resizing ({@link Component#setSize(float, float)}) or scaling
 * ({@link Component#setScalingToSize(float, float)}) functionality to a component.
 * Supports percent-size and fit-to-size with or without overflow.
 */
public class ResizeModifier extends ComponentModifier {

    /** Resize mode constant: apply as size. */
    public static final int MODE_RESIZE = 1;

    /** Resize mode constant: apply as scaling. */
    public static final int MODE_RESCALE = 2;

    /** Resize mode constant: apply both size and scaling. */
    public static final int MODE_RESIZE_AND_RESCALE = 3;

    /** The mode (see MODE_XXX constants). */
    protected final int mMode;

    /** The scaling x (or width). Default is 1. */
    protected float mScalingX;

    /** The scaling y (or height). Default is 1. */
    protected float mScalingY;

    /** The offset x (or width). Default is 0. */
    protected float mOffsetX;

    /** The offset y (or height). Default is 0. */
    protected float mOffsetY;

    /** Set to true to fit to the target size. Default is false. */
    protected boolean mToFit;

    /** Set to true if allowing overflowing size. Default is false. */
    protected boolean mOverflow;

    /** Set to true to enable width resizing. Default is true. */
    protected boolean mWidthEnabled;

    /** Set to true to enable height resizing. Default is true. */
    protected boolean mHeightEnabled;

    /** The bounds changed listener. */
    protected ComponentListeners.BoundsChangeListener mBoundsChangeListener;

    /**
     * Constructor for setting size at mode {@link #MODE_RESIZE}
     * and target component to null (should add the modifier to a component).
     */
    public ResizeModifier() {
        this(MODE_RESIZE, null);
    }

    /**
     * Constructor for setting size and target component to null (should add the modifier to a component).
     *
     * @param mode the resize mode (see MODE_XXX constants)
     */
    public ResizeModifier(int mode) {
        this(mode, null);
    }

    /**
     * Constructor for setting size at mode {@link #MODE_RESIZE}.
     *
     * @param target the target component whose size is followed
     */
    public ResizeModifier(Component target) {
        this(MODE_RESIZE, target);
    }

    /**
     * Constructor.
     *
     * @param mode the resize mode (see MODE_XXX constants)
     * @param target the target {@link Component} whose size is followed
     */
    public ResizeModifier(int mode, Component target) {
        super(target);
        mMode = mode;
        // These defaults (scaling 1, both dimensions enabled, offsets 0) make the component match
        // the target size exactly.
        setSizeScaling(1, 1);
        setWidthEnabled(true);
        setHeightEnabled(true);
        // The listener is attached to the target and receives the target's new size.
        mBoundsChangeListener = new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                apply(width, height);
            }
        };
    }

    /**
     * Sets the size factors relative to the target component's size.
     *
     * @param scalingX the width factor compared to the target
     * @param scalingY the height factor compared to the target
     */
    public void setSizeScaling(float scalingX, float scalingY) {
        mScalingX = scalingX;
        mScalingY = scalingY;
    }

    /**
     * Sets an offset of the size compared to the target component's size.
     *
     * @param offsetX the x width offset
     * @param offsetY the y height offset
     */
    public void setSizeOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    /**
     * Sets whether the component is fitted to the target size keeping its ratio.
     *
     * @param toFit    whether to fit the size
     * @param overflow whether to overflow edges to maintain ratio
     */
    public void setSizeToFit(boolean toFit, boolean overflow) {
        mToFit = toFit;
        mOverflow = overflow;
    }

    /**
     * Set to true to enable width resizing.
     *
     * @param enabled the enabled state
     */
    public void setWidthEnabled(boolean enabled) {
        mWidthEnabled = enabled;
    }

    /**
     * Set to true to enable height resizing.
     *
     * @param enabled the enabled state
     */
    public void setHeightEnabled(boolean enabled) {
        mHeightEnabled = enabled;
    }

    @Override
    protected void onAddedTo(Component newComponent) {
        // The listener is added to the target, so a target must be set before this modifier is
        // added. No size is applied until the target resizes or apply() is called.
        getTarget().getListeners().addBoundsChangeListener(mBoundsChangeListener);
    }

    @Override
    protected void onRemovedFrom(Component oldComponent) {
        getTarget().getListeners().removeBoundsChangeListener(mBoundsChangeListener);
    }

    /**
     * Applies the size of the target to the component.
     */
    public void apply() {
        Component target = getTarget();
        // This reads the target's current size, which lets the size be applied without waiting for
        // a resize event.
        apply(target.getWidth(), target.getHeight());
    }

    /**
     * Applies and sets the size for the component.
     *
     * @param targetWidth  the width
     * @param targetHeight the height
     */
    protected void apply(float targetWidth, float targetHeight) {
        Component component = getComponent();
        float width;
        float height;

        if (mWidthEnabled) {
            // Example: a target 300 wide with scaling 0.5 and offset 10 gives a width of 160.
            width = targetWidth * mScalingX + mOffsetX;
        } else {
            // A disabled dimension keeps its current value, so only the other one follows the
            // target.
            width = component.getWidth();
        }

        if (mHeightEnabled) {
            height = targetHeight * mScalingY + mOffsetY;
        } else {
            height = component.getHeight();
        }

        // Any mode other than MODE_RESIZE or MODE_RESCALE falls into the final branch, which
        // applies both size and scaling.
        if (mMode == MODE_RESIZE) {
            if (mToFit) {
                component.setSizeToFit(width, height, mOverflow);
            } else {
                component.setSize(width, height);
            }
        } else if (mMode == MODE_RESCALE) {
            if (mToFit) {
                component.setScalingToFit(width, height, mOverflow);
            } else {
                component.setScalingToSize(width, height);
            }
        } else {
            if (mToFit) {
                // Size and scaling are both given the same computed width and height.
                component.setSizeToFit(width, height, mOverflow);
                component.setScalingToFit(width, height, mOverflow);
            } else {
                component.setSize(width, height);
                component.setScalingToSize(width, height);
            }
        }
    }
}
