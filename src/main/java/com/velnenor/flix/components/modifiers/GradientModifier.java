package com.velnenor.flix.components.modifiers;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * A modifier that sets a linear or radial gradient on or around a component.
 */
public class GradientModifier extends ComponentModifier {

    /** Linear gradient type. */
    protected static final int TYPE_LINEAR = 0;

    /** Radial gradient type. */
    protected static final int TYPE_RADIAL = 1;

    /** The type of gradient. */
    protected int mType;

    /** The center point 1 x-coordinate [0, 1]. */
    protected float mX1;

    /** The center point 1 y-coordinate [0, 1]. */
    protected float mY1;

    /** The center point 2 x-coordinate [0, 1]. */
    protected float mX2;

    /** The center point 2 y-coordinate [0, 1]. */
    protected float mY2;

    /** The radius. */
    protected float mRadius;

    /** The color 1 (ARGB). */
    protected int mArgb1;

    /** The color 2 (ARGB). */
    protected int mArgb2;

    /** The colors. */
    protected int[] mColors;

    /** The percentage of each color [0, 1]. */
    protected float[] mPercents;

    /** The tile mode describing how the shader tiles outside its bounds. */
    protected Shader.TileMode mTileMode;

    /** Set to true to have radius = 1 match largest dimension of the bounds. False will use the smallest. */
    protected boolean mOverflow;

    /** Bounds changed listener. */
    protected ComponentListeners.BoundsChangeListener mBoundsChangeListener;

    /**
     * Constructor.
     */
    public GradientModifier() {
        setTileMode(Shader.TileMode.CLAMP);
        // Shader coordinates are in pixels, computed from the size at apply time. Without this
        // rebuild on resize, the gradient would keep the old size.
        mBoundsChangeListener = new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                apply();
            }
        };
    }

    /**
     * Apply a horizontal (left to right) gradient.
     *
     * @param argbLeft  the color at the left
     * @param argbRight the color at the right
     * @return this
     */
    public GradientModifier setHorizontalGradient(int argbLeft, int argbRight) {
        // The points are ratios of the bounds. (0, 0) to (1, 0) spans the full width, and because
        // both y values match, each column has one color across the whole height.
        return setLinearGradient(argbLeft, 0, 0, argbRight, 1, 0);
    }

    /**
     * Apply a vertical (top to bottom) gradient.
     *
     * @param argbTop    the color at the top
     * @param argbBottom the color at the bottom
     * @return this
     */
    public GradientModifier setVerticalGradient(int argbTop, int argbBottom) {
        return setLinearGradient(argbTop, 0, 0, argbBottom, 0, 1);
    }

    /**
     * Apply a linear gradient between two points.
     *
     * @param argb1 the color 1 (ARGB)
     * @param x1    the x-position of color 1 [0, 1]
     * @param y1    the y-position of color 1 [0, 1]
     * @param argb2 the color 2 (ARGB)
     * @param x2    the x-position of color 2 [0, 1]
     * @param y2    the y-position of color 2 [0, 1]
     * @return this
     */
    public GradientModifier setLinearGradient(int argb1, float x1, float y1, int argb2, float x2, float y2) {
        mType = TYPE_LINEAR;
        // The shader is rebuilt only when a value differs or a color array is still set. The array
        // must be cleared because apply prefers the array form whenever mColors is non-null.
        if (argb1 != mArgb1 || x1 != mX1 || y1 != mY1 || argb2 != mArgb2 || x2 != mX2 || y2 != mY2
                || mColors != null || mPercents != null) {
            mArgb1 = argb1;
            mX1 = x1;
            mY1 = y1;
            mArgb2 = argb2;
            mX2 = x2;
            mY2 = y2;
            // Clearing the arrays makes apply use the two-color constructors.
            mColors = null;
            mPercents = null;
            applyIfAdded();
        }
        return this;
    }

    /**
     * Sets the colors for the gradient with horizontal direction.
     * Must have the same amount of colors as percents.
     * Percentages must be unique.
     *
     * @param colors   the colors to use for the gradient
     * @param percents the percent for each color. Must be increasing from 0 to 1.
     *                 If null, they will be automatically determined when constructing.
     * @return this
     */
    public GradientModifier setHorizontalGradient(int[] colors, float[] percents) {
        return setLinearGradient(0, 0, 1, 0, colors, percents);
    }

    /**
     * Sets the colors for the gradient with horizontal direction.
     * The colors will be automatically distributed through out the gradient.
     *
     * @param colors the colors to use for the gradient
     * @return this
     */
    public GradientModifier setHorizontalGradient(int[] colors) {
        return setLinearGradient(0, 0, 1, 0, colors, null);
    }

    /**
     * Sets the colors for the gradient with vertical direction.
     * The colors will be automatically distributed through out the gradient.
     *
     * @param colors the colors to use for the gradient
     * @return this
     */
    public GradientModifier setVerticalGradient(int[] colors) {
        return setLinearGradient(0, 0, 0, 1, colors, null);
    }

    /**
     * Sets the colors for the gradient with vertical direction.
     * Must have the same amount of colors as percents.
     * Percentages must be unique.
     *
     * @param colors   the colors to use for the gradient
     * @param percents the percent for each color. Must be increasing from 0 to 1.
     *                 If null, they will be automatically determined when constructing.
     * @return this
     */
    public GradientModifier setVerticalGradient(int[] colors, float[] percents) {
        return setLinearGradient(0, 0, 0, 1, colors, percents);
    }

    /**
     * Sets the colors for the gradient.
     *
     * @param x1       the center point 1 x-coordinate [0, 1]
     * @param y1       the center point 1 y-coordinate [0, 1]
     * @param x2       the center point 2 x-coordinate [0, 1]
     * @param y2       the center point 2 y-coordinate [0, 1]
     * @param colors   the colors to use for the gradient
     * @param percents the percent for each color. Must be increasing from 0 to 1.
     *                 If null, they will be automatically determined when constructing.
     * @return this
     */
    public GradientModifier setLinearGradient(float x1, float y1, float x2, float y2, int[] colors, float[] percents) {
        mType = TYPE_LINEAR;
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
        // The arrays are stored by reference, so later changes the caller makes to them show on
        // the next apply. A null percents array lets the gradient spread the colors evenly.
        mColors = colors;
        mPercents = percents;
        applyIfAdded();
        return this;
    }

    /**
     * Sets the colors for a radial gradient around the center of this component.
     *
     * @param argbInner inner color (center)
     * @param argbOuter outer color (border)
     * @param overflow  true if gradient will overflow to farther points
     * @return this
     */
    public GradientModifier setRadialGradient(int argbInner, int argbOuter, boolean overflow) {
        mType = TYPE_RADIAL;
        // The center is fixed at the middle of the bounds. A radius of 1 means one full dimension,
        // the larger or the smaller depending on overflow (see apply).
        mX1 = 0.5f;
        mY1 = 0.5f;
        mRadius = 1;
        mArgb1 = argbInner;
        mArgb2 = argbOuter;
        mColors = null;
        mPercents = null;
        mOverflow = overflow;
        applyIfAdded();
        return this;
    }

    /**
     * Sets the colors for a radial gradient around the center of this component.
     *
     * @param colors   the colors
     * @param percents the percents for the colors
     * @param overflow true if gradient will overflow to farther points
     * @return this
     */
    public GradientModifier setRadialGradient(int[] colors, float[] percents, boolean overflow) {
        mType = TYPE_RADIAL;
        mX1 = 0.5f;
        mY1 = 0.5f;
        mRadius = 1;
        mColors = colors;
        mPercents = percents;
        mOverflow = overflow;
        applyIfAdded();
        return this;
    }

    /**
     * Set the tile mode describing how the shader tiles outside its bounds.
     *
     * @param tileMode The tile mode.
     */
    public void setTileMode(Shader.TileMode tileMode) {
        // This only stores the mode. It takes effect the next time apply builds a shader.
        if (tileMode != mTileMode) {
            mTileMode = tileMode;
        }
    }

    @Override
    protected void onAddedTo(Component newComponent) {
        // The listener is registered before applying, so every later resize rebuilds the shader
        // against the new size.
        getComponent().getListeners().addBoundsChangeListener(mBoundsChangeListener);
        apply();
    }

    @Override
    protected void onRemovedFrom(Component oldComponent) {
        getComponent().getListeners().removeBoundsChangeListener(mBoundsChangeListener);
        // This clears the paint's shader, whichever shader is set.
        remove();
    }

    /**
     * Applies the gradient if already added to a component.
     */
    protected void applyIfAdded() {
        // Before the modifier is added there is no component, so setters only store values.
        // onAddedTo applies them later.
        if (getComponent() != null) {
            apply();
        }
    }

    /**
     * Applies the gradient to the component.
     */
    public void apply() {
        Component component = getComponent();
        // Ratio points are scaled by these values, for example x1 = 0.25 with w = 200 gives 50.
        float w = component.getWidth(1);
        float h = component.getHeight(1);

        Shader shader;
        if (mType == TYPE_LINEAR) {
            if (mColors != null) {
                shader = new LinearGradient(mX1 * w, mY1 * h, mX2 * w, mY2 * h, mColors, mPercents, mTileMode);
            } else {
                shader = new LinearGradient(mX1 * w, mY1 * h, mX2 * w, mY2 * h, mArgb1, mArgb2, mTileMode);
            }
        } else {
            float radius;
            if (mOverflow) {
                // Example: bounds of 200x100 give a radius of 200 with overflow and 100 without.
                radius = mRadius * Math.max(w, h);
            } else {
                radius = mRadius * Math.min(w, h);
            }
            if (radius <= 0) {
                // Not sized yet; the bounds change listener applies the gradient once it has a size.
                return;
            }
            if (mColors != null) {
                shader = new RadialGradient(mX1 * w, mY1 * h, radius, mColors, mPercents, mTileMode);
            } else {
                shader = new RadialGradient(mX1 * w, mY1 * h, radius, mArgb1, mArgb2, mTileMode);
            }
        }
        // This replaces any shader already set on the paint.
        component.getPaint().setShader(shader);
    }

    /**
     * Removes the gradient from the component.
     */
    protected void remove() {
        getComponent().getPaint().setShader(null);
    }
}
