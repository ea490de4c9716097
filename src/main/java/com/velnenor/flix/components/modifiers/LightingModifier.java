package com.velnenor.flix.components.modifiers;

import android.graphics.LightingColorFilter;

import com.velnenor.flix.components.Component;

/**
 * A modifier that applies lighting to the image with either multiply or adding.
 * Can be used to change/tint or lighten/darken the whole image.
 * Works on the colors of the image. So a grey image can be tinted by multiplying
 * with a red color but not vice versa, unless adding a red color also.
 */
public class LightingModifier extends MultiComponentModifier {

    /**
     * These are built on first use and shared by every instance with precision 1. Index 0 stays
     * null, which means no filter.
     */
    private static LightingColorFilter[] sDarkenColorFilters = null;
    private static LightingColorFilter[] sLightenColorFilters = null;

    /** The precision of applying filters. */
    protected final int mPrecision;

    /** Lighting color filters. Precomputed in this class for speed. */
    protected LightingColorFilter[] mLightingColorFilters;

    /**
     * Constructor.
     */
    public LightingModifier() {
        this(1);
    }

    /**
     * Constructor.
     *
     * @param precision the color value step between precomputed filters, at least 1.
     *                  A higher value gives fewer filters.
     */
    public LightingModifier(int precision) {
        // Values below 1 are raised to 1, so the span division in setMultiplyAdd never divides by
        // zero.
        mPrecision = (precision < 1) ? 1 : precision;
    }

    /**
     * Copy constructor.
     *
     * @param source the source object to copy
     */
    public LightingModifier(LightingModifier source) {
        mPrecision = source.mPrecision;
        // The filter array is shared, not copied. setMultiplyAdd assigns a new array, so changing
        // one instance later does not affect the other.
        mLightingColorFilters = source.mLightingColorFilters;
    }

    /**
     * Gradual darkening.
     *
     * @return this
     */
    public LightingModifier setDarken() {
        // Precision 1 reuses the shared 256-entry table. Otherwise the table is built with fewer
        // steps, for example precision 4 gives 255 / 4 = 63, so 64 filters.
        if (mPrecision == 1) {
            mLightingColorFilters = getDarkenColorFilters();
        } else {
            // Multiplying from white to black is the same ramp as the shared darken table.
            setMultiply(0xffffff, 0x000000);
        }
        return this;
    }

    /**
     * Gradual lightening.
     *
     * @return this
     */
    public LightingModifier setLighten() {
        if (mPrecision == 1) {
            mLightingColorFilters = getLightenColorFilters();
        } else {
            setAdd(0x000000, 0xffffff);
        }
        return this;
    }

    /**
     * Blends multiply color with same value.
     *
     * @param rgb the multiply rgb color
     * @return this
     */
    public LightingModifier setMultiply(int rgb) {
        return setMultiply(rgb, rgb);
    }

    /**
     * Blends add color with same value.
     *
     * @param rgb the add color
     * @return this
     */
    public LightingModifier setAdd(int rgb) {
        return setAdd(rgb, rgb);
    }

    /**
     * Blends multiply and add colors both with same start and end values.
     *
     * @param multRgb the multiply color rgb
     * @param addRgb the add color rgb
     * @return this
     */
    public LightingModifier setMultiplyAdd(int multRgb, int addRgb) {
        return setMultiplyAdd(multRgb, addRgb, multRgb, addRgb);
    }

    /**
     * Blends multiply color.
     *
     * @param startRgb start multiply color
     * @param endRgb end multiply color
     * @return this
     */
    public LightingModifier setMultiply(int startRgb, int endRgb) {
        return setMultiplyAdd(startRgb, 0, endRgb, 0);
    }

    /**
     * Blends add color.
     *
     * @param startRgb start add color
     * @param endRgb end add color
     * @return this
     */
    public LightingModifier setAdd(int startRgb, int endRgb) {
        // A multiply of 0xffffff leaves the colors unchanged, so only the add color has an effect.
        return setMultiplyAdd(0xffffff, startRgb, 0xffffff, endRgb);
    }

    /**
     * Blends multiply and add color.
     *
     * @param multStartRgb start multiply color
     * @param addStartRgb  start add color
     * @param multEndRgb   end multiply color
     * @param addEndRgb    end add color
     * @return this
     */
    public LightingModifier setMultiplyAdd(int multStartRgb, int addStartRgb, int multEndRgb, int addEndRgb) {

        // Only the RGB channels are read. Any alpha bits in the arguments are ignored.
        int mr1 = (multStartRgb >> 16) & 255;
        int mg1 = (multStartRgb >> 8) & 255;
        int mb1 = (multStartRgb) & 255;

        int mr2 = (multEndRgb >> 16) & 255;
        int mg2 = (multEndRgb >> 8) & 255;
        int mb2 = (multEndRgb) & 255;

        int ar1 = (addStartRgb >> 16) & 255;
        int ag1 = (addStartRgb >> 8) & 255;
        int ab1 = (addStartRgb) & 255;

        int ar2 = (addEndRgb >> 16) & 255;
        int ag2 = (addEndRgb >> 8) & 255;
        int ab2 = (addEndRgb) & 255;

        // The step count follows the channel that changes the most, giving one filter per color
        // value at precision 1. For example, a multiply from 0xffffff to 0x808080 gives a span of
        // 127, so 128 filters.
        int span = Math.abs(mr2 - mr1);
        span = Math.max(span, Math.abs(mg2 - mg1));
        span = Math.max(span, Math.abs(mb2 - mb1));
        span = Math.max(span, Math.abs(ar2 - ar1));
        span = Math.max(span, Math.abs(ag2 - ag1));
        span = Math.max(span, Math.abs(ab2 - ab1));
        // This is integer division. A span smaller than the precision becomes 0, which leaves a
        // single filter made from the start values.
        span = span / mPrecision;

        mLightingColorFilters = new LightingColorFilter[span + 1];

        for (int i = 0; i <= span; i++) {
            // t runs from 0 to 1, including both ends. A span of 0 uses t = 0 to avoid dividing by
            // zero.
            float t = (span > 0) ? (float) i / span : 0;
            int mult = (linear(mr1, mr2, t) << 16)
                     | (linear(mg1, mg2, t) << 8)
                     | (linear(mb1, mb2, t));
            int add = (linear(ar1, ar2, t) << 16)
                    | (linear(ag1, ag2, t) << 8)
                    | (linear(ab1, ab2, t));

            // An identity filter is stored as null, so setColorFilter(null) removes filtering
            // entirely instead of adding a filter that does nothing.
            if (mult == 0xffffff && add == 0) {
                mLightingColorFilters[i] = null;
            } else {
                mLightingColorFilters[i] = new LightingColorFilter(mult, add);
            }
        }
        return this;
    }

    /**
     * Linear interpolated integer value.
     *
     * @param start the start value
     * @param end the end value
     * @param t interpolation in the range (0, 1)
     * @return the rounded interpolated value between start and end
     */
    protected static int linear(int start, int end, float t) {
        return Math.round(start + (end - start) * t);
    }

    @Override
    protected void onAddedTo(Component newComponent) {
        apply();
    }

    /**
     * The current color filter stays on the paint after the modifier is detached.
     */
    @Override
    protected void onRemovedFrom(Component oldComponent) {
    }

    /**
     * Applies the lighting filter, same as calling apply(0).
     */
    public void apply() {
        apply(0);
    }

    /**
     * Applies the lighting filter for a certain blend amount.
     *
     * @param value a factor in [0, 1] selecting a filter from the start to the end of the blend
     */
    public void apply(float value) {
        // Example: with 64 filters, a value of 0.5 gives round(31.5) = 32. Values outside [0, 1]
        // are clamped to the first or last filter.
        int nbrFilters = mLightingColorFilters.length - 1;
        int filterIndex = Math.round(nbrFilters * value);

        if (filterIndex < 0) {
            filterIndex = 0;
        } else if (filterIndex > nbrFilters) {
            filterIndex = nbrFilters;
        }

        int nbrComponents = getNbrComponents();
        for (int i = 0; i < nbrComponents; i++) {
            Component component = getComponent(i);
            // Empty component slots are skipped.
            if (component != null) {
                component.getPaint().setColorFilter(mLightingColorFilters[filterIndex]);
            }
        }
    }

    /**
     * Gets darken color filters (including identity without applying any filter).
     *
     * @return the filters
     */
    protected static LightingColorFilter[] getDarkenColorFilters() {
        if (sDarkenColorFilters == null) {
            // Entry i multiplies by 255 - i. Entry 0 is left null, meaning no darkening.
            LightingColorFilter[] darkenColorFilters = new LightingColorFilter[256];
            for (int i = 1; i < 256; i++) {
                int c = 255 - i;
                int rgb = (c << 16) | (c << 8) | c;
                darkenColorFilters[i] = new LightingColorFilter(rgb, 0);
            }
            sDarkenColorFilters = darkenColorFilters;
        }
        return sDarkenColorFilters;
    }

    /**
     * Gets lighten color filters (including identity without applying any filter).
     *
     * @return the filters
     */
    protected static LightingColorFilter[] getLightenColorFilters() {
        if (sLightenColorFilters == null) {
            LightingColorFilter[] lightenColorFilters = new LightingColorFilter[256];
            for (int i = 1; i < 256; i++) {
                // Entry i adds i to each channel. Entry 0 is left null, meaning no lightening.
                int rgb = (i << 16) | (i << 8) | i;
                lightenColorFilters[i] = new LightingColorFilter(0xffffff, rgb);
            }
            sLightenColorFilters = lightenColorFilters;
        }
        return sLightenColorFilters;
    }

    /**
     * A convenient way of accessing pre-made lighting filters.
     *
     * @param value a value between (0, 1) where 0 is no darkening and 1 is maximum darkening
     * @return a darken lighting filter
     */
    public static LightingColorFilter getDarkenFilter(float value) {
        // Adding 0.5 before truncating rounds to the nearest entry for non-negative values, for
        // example 0.5 gives 128.
        return getDarkenColorFilters()[(int)(255 * value + 0.5f)];
    }

    /**
     * A convenient way of accessing pre-made lighting filters.
     *
     * @param value a value between (0, 1) where 0 is no lightening and 1 is maximum lightening
     * @return a lighten lighting filter
     */
    public static LightingColorFilter getLightenFilter(float value) {
        return getLightenColorFilters()[(int)(255 * value + 0.5f)];
    }
}
