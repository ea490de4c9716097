package com.velnenor.flix.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Static helpers for drawing views and drawables into bitmaps, measuring views, interpolation,
 * rounding and colour math. The class holds no mutable state of its own.
 */
public class Utils {
    /**
     * Preferred default value.
     */
    public static final int PREFERRED = -1;

    private static final LayoutParams LAYOUT_PARAMS_WRAP_CONTENT = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    /**
     * Create a Bitmap from a View.
     *
     * @param view View to create Bitmap from.
     * @param padding Additional space around the view as padding.
     * @param config Bitmap configuration for the created Bitmap.
     *
     * @return a Bitmap created from the view.
     */
    public static Bitmap createBitmapFromView(View view, int padding, Config config) {
        return createBitmapFromView(view, PREFERRED, PREFERRED, padding, config);
    }

    /**
     * Create a Bitmap from a View.
     *
     * @param view View to create Bitmap from.
     * @param maxWidth Maximum view width.
     * @param maxHeight Maximum view height.
     * @param padding Additional space around the view as padding.
     * @param config Bitmap configuration for the created Bitmap.
     *
     * @return a Bitmap created from the view.
     */
    public static Bitmap createBitmapFromView(View view, int maxWidth, int maxHeight, int padding, Config config) {
        measureView(view, maxWidth, maxHeight);
        // Sizes are rounded up to even numbers and the view is laid out at that size, so a
        // measured width of 101 lays out and renders at 102.
        int width = roundUpToNearest(view.getMeasuredWidth(), 2);
        int height = roundUpToNearest(view.getMeasuredHeight(), 2);

        // Padding is added on every side, and the translate places the view's origin at (padding,
        // padding).
        Bitmap bitmap = Bitmap.createBitmap(width + 2*padding, height + 2*padding, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(padding, padding);
        view.layout(0, 0, width, height);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Draw view into a Canvas.
     *
     * @param canvas The canvas to draw into.
     * @param view The view to draw.
     * @param left X-position to draw view.
     * @param top Y-position to draw view.
     */
    public static void drawView(Canvas canvas, View view, float left, float top) {
        drawView(canvas, view, left, top, PREFERRED, PREFERRED);
    }

    /**
     * Draw view into a Canvas.
     *
     * @param canvas The canvas to draw into.
     * @param view The view to draw.
     * @param left X-position to draw view.
     * @param top Y-position to draw view.
     * @param maxWidth Maximum view width, PREFERRED or the width will be used.
     * @param maxHeight Maximum view height, PREFERRED or the height will be used.
     */
    public static void drawView(Canvas canvas, View view, float left, float top, int maxWidth, int maxHeight) {
        measureView(view, maxWidth, maxHeight);
        int width = roundUpToNearest(view.getMeasuredWidth(), 2);
        int height = roundUpToNearest(view.getMeasuredHeight(), 2);

        // The translation stays on the canvas after the call. Wrap the call in save and restore to
        // keep the caller's matrix.
        canvas.translate(left, top);
        view.layout(0, 0, width, height);
        view.draw(canvas);
    }

    /**
     * Draw a drawable to a Bitmap.
     *
     * @param drawable Drawable to draw.
     * @param width Width to draw the drawable with, PREFERRED for its intrinsic width.
     * @param height Height to draw the drawable with, PREFERRED for its intrinsic height.
     * @param padding Additional space around the view as padding.
     * @param config Bitmap configuration for the created Bitmap.
     *
     * @return A Bitmap with the drawable drawn into it.
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable, int width, int height, int padding, Config config) {
        // PREFERRED needs a drawable with an intrinsic size; drawables without one report -1.
        if (width == PREFERRED) {
            width = drawable.getIntrinsicWidth();
        }
        if (height == PREFERRED) {
            height = drawable.getIntrinsicHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(width + 2*padding, height + 2*padding, config);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after the call.
        drawable.setBounds(padding, padding, width + padding, height + padding);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Create a Bitmap with the original Bitmap drawn into it, with padding.
     *
     * @param bitmap Source Bitmap.
     * @param padding Size of padding in pixels.
     * @param config Bitmap configuration for the created Bitmap.
     * @return The Bitmap with padding.
     */
    public static Bitmap createPaddedBitmap(Bitmap bitmap, int padding, Config config) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + 2*padding, bitmap.getHeight() + 2*padding, config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, padding, padding, null);
        return result;
    }

    /**
     * Draw a bitmap into another bitmap and scale so it fits inside.
     *
     * @param bitmap Bitmap to draw.
     * @param width Max width of the Bitmap.
     * @param height Max height of the Bitmap.
     * @param overflow If draw into an area larger than the source Bitmap.
     * @param config Not used, the created Bitmap is always ARGB_8888.
     * @return The Bitmap with the original Bitmap fit into it.
     */
    public static Bitmap createBitmapToFit(Bitmap bitmap, int width, int height, boolean overflow, Config config) {
        return createBitmapToFit(bitmap, width, height, overflow, true, config);
    }

    /**
     * Draw a Bitmap into another Bitmap and scale so it fits inside.
     *
     * @param bitmap Bitmap to draw.
     * @param width Max width of the Bitmap.
     * @param height Max height of the Bitmap.
     * @param overflow If draw into an area larger than the source Bitmap.
     * @param upscale If the source Bitmap may be scaled up.
     * @param config Not used, the created Bitmap is always ARGB_8888.
     * @return The Bitmap with the original Bitmap fit into it.
     */
    public static Bitmap createBitmapToFit(Bitmap bitmap, int width, int height, boolean overflow, boolean upscale, Config config) {
        // overflow picks the larger ratio, so the source covers the whole area and is cropped at
        // the edges. Otherwise the smaller ratio fits it inside with empty borders.
        float scaling = calculateScalingToFit(bitmap.getWidth(), bitmap.getHeight(), width, height, overflow);

        // Without upscaling, the output shrinks by the same ratio, so the source is drawn at 1:1
        // and the requested aspect is kept. Example: 100x50 into 400x400 without overflow gives
        // scaling 4, an output of 100x100, and the source drawn at top 25. The compound division
        // truncates to int.
        if (!upscale && scaling > 1) {
            width /= scaling;
            height /= scaling;
            scaling = 1;
        }

        int scaledWidth = Math.round(bitmap.getWidth() * scaling);
        int scaledHeight = Math.round(bitmap.getHeight() * scaling);

        // With overflow these offsets are negative, so the crop is split evenly between both
        // sides.
        int left = (width - scaledWidth)/2;
        int top = (height - scaledHeight)/2;
        Rect dst = new Rect(left, top, left + scaledWidth, top + scaledHeight);

        // FILTER_BITMAP_FLAG smooths the scaled image instead of picking nearest pixels.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // The config argument is ignored; the result is always ARGB_8888.
        Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, null, dst, paint);

        return result;
    }

    /**
     * Import an alpha mask from a rgb mask.
     */
    public static Bitmap createAlphaMaskFromRgb(Bitmap rgb) {
        // An ALPHA_8 bitmap stores only alpha, so the source's colour channels are not kept.
        Bitmap result = Bitmap.createBitmap(rgb.getWidth(), rgb.getHeight(), Config.ALPHA_8);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(rgb, 0, 0, null);
        return result;
    }

    /**
     * Import an alpha mask from a 32bit ARGB bitmap where alpha is used as mask.
     */
    public static Bitmap createAlphaMaskFromOpacity(Bitmap rgb) {
        return rgb.extractAlpha();
    }

    /**
     * Measure a view with its preferred size.
     *
     * @param view View to measure.
     */
    public static void measureView(View view) {
        measureView(view, PREFERRED, PREFERRED);
    }

    /**
     * Measure a view with specified values.
     *
     * @param view View to measure.
     * @param maxWidth Maximum view width, PREFERRED or the width will be used.
     * @param maxHeight Maximum view height, PREFERRED or the height will be used.
     */
    public static void measureView(View view, int maxWidth, int maxHeight) {
        measureView(view, maxWidth, maxHeight, false);
    }

    /**
     * Measure a view with specified values.
     *
     * @param view View to measure.
     * @param maxWidth Maximum view width or desired width if forced, PREFERRED or the width will be used.
     * @param maxHeight Maximum view height or desired height if forced, PREFERRED or the height will be used.
     * @param force If set the view will be measured to the exact specified size, otherwise
     * it may be the defined size if smaller.
     */
    public static void measureView(View view, int maxWidth, int maxHeight, boolean force) {
        int widthMeasureSpec;
        int heightMeasureSpec;

        LayoutParams layoutParams = view.getLayoutParams();

        // A view without LayoutParams keeps this WRAP_CONTENT instance afterwards. The one static
        // instance is shared by every such view and must not be altered.
        if (layoutParams == null) {
            layoutParams = LAYOUT_PARAMS_WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        }

        // A positive max gives AT_MOST, or EXACTLY when forced. PREFERRED turns a fixed layout
        // width into EXACTLY. WRAP_CONTENT and MATCH_PARENT are negative, so they fall through to
        // UNSPECIFIED, as do 0 and other negative max values.
        if (maxWidth > 0) {
            if (force) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            }
        } else if (maxWidth == PREFERRED && layoutParams.width >= 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        // Height follows the same rules as width.
        if (maxHeight > 0) {
            if (force) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        } else if (maxHeight == PREFERRED && layoutParams.height >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Calculate the scaling needed to fit a source into a destination.
     *
     * @param overflow Allow destination to overflow source.
     * @return Scaling needed.
     */
    public static float calculateScalingToFit(float srcWidth, float srcHeight, float destWidth, float destHeight, boolean overflow) {
        // Example: 200x100 into 100x100 gives 0.5 to fit and 1 with overflow. A zero source size
        // divides to infinity or NaN.
        float scalingX = destWidth / srcWidth;
        float scalingY = destHeight / srcHeight;
        return overflow ? Math.max(scalingX, scalingY) : Math.min(scalingX, scalingY);
    }

    /**
     * Calculate the sample size for BitmapFactory.Options.inSampleSize to fit destination size.
     *
     * @param overflow Allow destination to overflow source.
     * @return Sample size.
     */
    public static int calculateSampleSizeToFit(int srcWidth, int srcHeight, int destWidth, int destHeight, boolean overflow) {
        float scaling = calculateScalingToFit(srcWidth, srcHeight, destWidth, destHeight, overflow);
        int result = 1;

        // Only downscaling gives a sample size above 1. The cast truncates, so scaling 0.3 gives
        // 3, which decodes slightly larger than the destination.
        if (scaling < 1) {
            result = (int)(1 / scaling);
        }

        return result;
    }

    /**
     * Linear interpolation of two float values.
     * @param value1 Interpolation start value.
     * @param value2 Interpolation end value.
     * @param t Percentage, range from 0 to 1.
     * @return the interpolated value.
     */
    public static float linear(float value1, float value2, float t) {
        return value1 + t*(value2 - value1);
    }

    /**
     * Linear interpolation of a float array.
     * @param value1 Interpolation start value.
     * @param value2 Interpolation end value.
     * @param t Percentage, range from 0 to 1.
     * @param result Float array to place result in, must be same size as value arrays.
     */
    public static void linear(float[] value1, float[] value2, float t, float[] result) {
        // value2 and result must be at least as long as value1; only value1's length is read.
        int count = value1.length;

        for (int i = 0; i < count; i++) {
            result[i] = value1[i] + t*(value2[i] - value1[i]);
        }
    }

    /**
     * Linear interpolation of a float array.
     * @param value1 Interpolation start value.
     * @param value2 Interpolation end value.
     * @param t Percentage, range from 0 to 1.
     * @param result Float array to place result in, must be same size as value arrays.
     */
    public static void linear(float[] value1, float[] value2, float t, float[] result, float length) {
        // length is a float, so the loop covers every index below it; 2.5 covers 0, 1 and 2.
        for (int i = 0; i < length; i++) {
            result[i] = value1[i] + t*(value2[i] - value1[i]);
        }
    }

    /**
     * Smooth interpolation of float
     * @param t Percentage, range from 0 to 1.
     * @return the interpolated value.
     */
    public static float smooth(float t) {
        // 0 gives 0, 1 gives 1 and 0.5 gives 0.5, with zero slope at both ends.
        return 3*t*t - 2*t*t*t;
    }

    /**
     * Smooth in interpolation of a float value.
     * @param t Percentage, range from 0 to 1.
     * @param smoothness Defines steepness of interpolation.
     * @return the interpolated value.
     */
    public static float smoothIn(float t, float smoothness) {
        // A power above 1 delays the start: smoothness 2 at t = 0.5 gives 0.25.
        return (float) Math.pow(3*t*t - 2*t*t*t, smoothness);
    }

    /**
     * Smooth out interpolation of a float value.
     * @param t Percentage, range from 0 to 1.
     * @param smoothness Defines steepness of interpolation.
     * @return the interpolated value.
     */
    public static float smoothOut(float t, float smoothness) {
        t = 1 - t;
        // This mirrors smoothIn: the result equals 1 - smoothIn(1 - t, smoothness).
        return 1 - (float) Math.pow(3*t*t - 2*t*t*t, smoothness);
    }

    /**
     * Accelerate interpolation of float.
     * @param t Percentage, range from 0 to 1.
     * @param acceleration Defines steepness of interpolation.
     * @return the interpolated value.
     */
    public static float accelerate(float t, float acceleration) {
        // Powers 2 and 3 are multiplied directly instead of calling Math.pow; the results match.
        return acceleration == 2 ? t*t : acceleration == 3 ? t*t*t : (float) Math.pow(t, acceleration);
    }

    /**
     * Decelerate interpolation of float.
     * @param t Percentage, range from 0 to 1.
     * @param deceleration Defines steepness of interpolation.
     * @return the interpolated value.
     */
    public static float decelerate(float t, float deceleration) {
        t = 1 - t;

        // This mirrors accelerate and reaches 1 at t = 1.
        return deceleration == 2 ? 1 - t*t : deceleration == 3 ? 1 - t*t*t : 1 - (float) Math.pow(t, deceleration);
    }

    /**
     * Clamp float value between max and min.
     * @param min Minimum value to clamp to.
     * @param max Maximum value to clamp to.
     * @return The clamped value.
     */
    public static float clamp(float value, float min, float max) {
        return (value > max ? max : value < min ? min : value);
    }

    /**
     * Clamp integer value between max and min.
     * @param min Minimum value to clamp to.
     * @param max Maximum value to clamp to.
     * @return The clamped value.
     */
    public static int clamp(int value, int min, int max) {
        return (value > max ? max : value < min ? min : value);
    }

    /**
     * Repeat a value between min and max.
     * @return Repeated value.
     */
    public static float repeat(float value, float min, float max) {
        // Java % keeps the sign of the dividend, so both branches land inside the range. Example
        // with 0..10: 23 gives 3, and -3 gives 10 + (-13 % -10) = 7. Both ends are inclusive: 10
        // returns 10, 20 returns 0.
        if (value < min) {
            value = max + ((value - max) % (min - max));
        } else if (value > max) {
            value = min + ((value - min) % (max - min));
        }

        return value;
    }

    /**
     * Repeat a value between min and max.
     * @return Repeated value.
     */
    public static int repeat(int value, int min, int max) {
        if (value < min) {
            value = max + ((value - max) % (min - max));
        } else if (value > max) {
            value = min + ((value - min) % (max - min));
        }

        return value;
    }

    /**
     * Get nearest value Max or Min, depending on where value lies between Min and Max.
     * @param min Minimum value.
     * @param max Maximum value.
     * @return The nearest value.
     */
    public static float nearest(float value, float min, float max) {
        // A value exactly at the midpoint returns max.
        return (value < min + (max - min) * 0.5f) ? min : max;
    }

    /**
     * Get nearest value Max or Min, depending on where value lies between Min and Max.
     * @param min Minimum value.
     * @param max Maximum value.
     * @return The nearest value.
     */
    public static int nearest(int value, int min, int max) {
        // The midpoint is computed in float, so an odd range such as 0..5 splits at 2.5.
        return (value < min + (max - min) * 0.5f) ? min : max;
    }

    /**
     * Compare two values to see if they are equal, within a precision of 0.0001.
     * @param value1 Value to compare with value2.
     * @param value2 Value to compare with value1.
     * @return If value1 and value2 are equal or not.
     */
    public static boolean equals(float value1, float value2) {
        // The tolerance is absolute, not relative to the size of the values.
        return Math.abs(value1 - value2) < 0.0001f;
    }

    /**
     * Compare two objects to see if they are equal.
     * @param object1 Object to compare with object2.
     * @param object2 Object to compare with object1.
     * @return If object1 and object2 are equal or not.
     */
    public static boolean equals(Object object1, Object object2) {
        boolean equals = false;

        // Two nulls, or the same instance, are equal. Objects of different runtime classes are
        // never equal, even a subclass instance against its parent.
        if (object1 == object2) {
            equals = true;
        } else if (object1 != null && object2 != null && object1.getClass() == object2.getClass()) {
            equals = object1.equals(object2);
        }

        return equals;
    }

    /**
     * Round a value to the nearest integer that is a multiple of another.
     * Example: 101 and 5 gives 100.
     * @param value Value to round.
     * @param multiple to which the value is rounded to nearest of.
     * @return The rounded value.
     */
    public static int roundToNearest(float value, int multiple) {
        // Math.round rounds halves up: 102.5 with 5 gives 105.
        return Math.round(value/multiple)*multiple;
    }

    /**
     * Round a value to the nearest float that is a multiple of another.
     * Example: 0.1234 and 0.001 gives 0.123.
     * @param value Value to round.
     * @param multiple to which the value is rounded to nearest of.
     * @return The rounded value.
     */
    public static float roundToNearest(float value, float multiple) {
        return Math.round(value/multiple)*multiple;
    }

    /**
     * Round up a value to the nearest integer that is a multiple of another.
     * Example: 101 and 5 gives 105.
     * @param value Value to round.
     * @param multiple to which the value is rounded to nearest of.
     * @return The rounded up value.
     */
    public static int roundUpToNearest(float value, int multiple) {
        // "Up" means away from zero: -101 with 5 gives -105.
        return value >= 0 ? (int) Math.ceil(value/multiple)*multiple : (int) Math.floor(value/multiple)*multiple;
    }

    /**
     * Round up a value to the nearest float that is a multiple of another.
     * Example: 0.1234 and 0.001 gives 0.124.
     * @param value Value to round.
     * @param multiple to which the value is rounded to nearest of.
     * @return The rounded up value.
     */
    public static float roundUpToNearest(float value, float multiple) {
        // Float results carry rounding error, so 0.124 may come back as a nearby float.
        return value >= 0 ? (float) Math.ceil(value/multiple)*multiple : (float) Math.floor(value/multiple)*multiple;
    }

    /**
     * Round down a value to the nearest integer that is a multiple of another.
     * Example: 101 and 5 gives 100.
     * @param value Value to round.
     * @param multiple to which the value is rounded to nearest of.
     * @return The rounded down value.
     */
    public static int roundDownToNearest(float value, int multiple) {
        // "Down" means toward zero: -101 with 5 gives -100.
        return value >= 0 ? (int) Math.floor(value/multiple)*multiple : (int) Math.ceil(value/multiple)*multiple;
    }

    /**
     * Round down a value to the nearest float that is a multiple of another.
     * Example: 0.1234 and 0.001 gives 0.123.
     * @param value Value to round.
     * @param multiple to which the value is rounded to nearest of.
     * @return The rounded down value.
     */
    public static float roundDownToNearest(float value, float multiple) {
        return value >= 0 ? (float) Math.floor(value/multiple)*multiple : (float) Math.ceil(value/multiple)*multiple;
    }

    /**
     * Check if value is a power of 2.
     * @return if value is a power of 2.
     */
    public static boolean isPowerOf2(int value) {
        // Subtraction binds tighter than &, so this is (value - 1) & value, which clears the
        // lowest set bit. The result is also true for 0 and Integer.MIN_VALUE.
        return (value - 1 & value) == 0;
    }

    /**
     * Check if value is an even number.
     * @return if value is an even number.
     */
    public static boolean isEven(int value) {
        return (value & 1) == 0;
    }

    /**
     * Check if value is an odd number.
     * @return if value is an odd number.
     */
    public static boolean isOdd(int value) {
        return (value & 1) != 0;
    }

    /**
     * Round down a number to closest power of 2.
     * Example: 1000 gives 512.
     */
    public static int roundDownToPowerOf2(int value) {
        // Each step ORs the highest set bit into the bits below it, so after five shifts all lower
        // bits are set. Example: 1000 (1111101000b) becomes 1023, and (1023 >> 1) + 1 = 512.
        value = value | (value >> 1);
        value = value | (value >> 2);
        value = value | (value >> 4);
        value = value | (value >> 8);
        value = value | (value >> 16);

        // 0 gives 1. Any negative input gives 0, because the arithmetic shift fills with the sign
        // bit and smears to -1.
        return (value >> 1) + 1;
    }

    /**
     * Round up a number to closest power of 2.
     * Example: 1000 gives 1024.
     */
    public static int roundUpToPowerOf2(int value) {
        // Subtracting 1 first keeps exact powers unchanged: 1024 -> 1023 -> 1024. 0 and negative
        // inputs give 0, and inputs above 2^30 overflow to Integer.MIN_VALUE.
        value = value - 1;

        value = value | (value >> 1);
        value = value | (value >> 2);
        value = value | (value >> 4);
        value = value | (value >> 8);
        value = value | (value >> 16);

        return value + 1;
    }

    /**
     * Interpolate between two colors.
     * @param startColor Start color.
     * @param endColor End color.
     * @param t interpolation value between 0 and 1.
     * @return The interpolated ARGB color.
     */
    public static int colorBlend(int startColor, int endColor, float t) {
        float ta = 1 - t;
        // Each channel is masked after shifting, so the sign bit of alpha does not leak in. A t
        // within 0..1 keeps every channel within 0..255. Example: black to white at 0.5 gives
        // round(127.5) = 128 per colour channel.
        int a = Math.round(ta * ((startColor >> 24) & 0xff) + t * ((endColor >> 24) & 0xff));
        int r = Math.round(ta * ((startColor >> 16) & 0xff) + t * ((endColor >> 16) & 0xff));
        int g = Math.round(ta * ((startColor >> 8) & 0xff) + t * ((endColor >> 8) & 0xff));
        int b = Math.round(ta * (startColor & 0xff) + t * (endColor & 0xff));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Add an ARGB color to an ARGB color, calculation is clamped to 255.
     * @param startColor Source color.
     * @param addColor Color to add.
     * @return Resulting ARGB color.
     */
    public static int colorAdd(int startColor, int addColor) {
        // Example: channels 0x80 and 0xA0 sum to 0x120, which clamps to 255.
        int a = clamp(((startColor >> 24) & 0xff) + ((addColor >> 24) & 0xff), 0, 255);
        int r = clamp(((startColor >> 16) & 0xff) + ((addColor >> 16) & 0xff), 0, 255);
        int g = clamp(((startColor >> 8) & 0xff) + ((addColor >> 8) & 0xff), 0, 255);
        int b = clamp((startColor & 0xff) + (addColor & 0xff), 0, 255);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Multiply an ARGB color with another.
     * @param startColor Source color.
     * @param multColor Color to multiply.
     * @return Resulting ARGB color.
     */
    public static int colorMultiply(int startColor, int multColor) {
        // Dividing by 255 keeps 255 as the identity and truncates: 128 * 128 / 255 = 64.
        int a = (((startColor >> 24) & 0xff) * ((multColor >> 24) & 0xff))/255;
        int r = (((startColor >> 16) & 0xff) * ((multColor >> 16) & 0xff))/255;
        int g = (((startColor >> 8) & 0xff) * ((multColor >> 8) & 0xff))/255;
        int b = ((startColor & 0xff) * (multColor & 0xff))/255;

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Shuffle an array using Fisher-Yates shuffle algorithm.
     * 
     * @param items Array to shuffle.
     * @param random Random generator to use.
     */
    public static void shuffle(Object[] items, Random random) {
        for (int i = items.length - 1; i > 0; i--)
        {
            // The bound i + 1 lets an element stay in place, which keeps every permutation equally
            // likely. Arrays of 0 or 1 element are left unchanged.
            int j = random.nextInt(i + 1);
            Object item = items[i];
            items[i] = items[j];
            items[j] = item;
        }
    }

    /**
     * Shuffle a list using Collections.shuffle.
     * 
     * @param items List to shuffle.
     * @param random Random generator to use.
     * @param <T> Class type.
     */
    public static <T> void shuffle(List<T> items, Random random) {
        Collections.shuffle(items, random);
    }

    /**
     * Get a system's status bar height in pixels.
     *
     * @return The height of the status bar or 0 if not supported.
     */
    public static int getStatusBarHeight() {
        int height = 0;

        try {
            Resources system = Resources.getSystem();
            int resourceId = system.getIdentifier("status_bar_height", "dimen", "android");

            // getIdentifier returns 0 when the platform has no such resource, leaving the height
            // at 0.
            if (resourceId != 0) {
                height = system.getDimensionPixelSize(resourceId);
            }
        } catch (NotFoundException e) {}

        return height;
    }

    /**
     * Get the current navigation bar height, which depends on the orientation.
     *
     * @return The height of the navigation bar or 0 if not supported.
     */
    public static int getNavigationBarHeight() {
        int height = 0;

        try {
            Resources system = Resources.getSystem();
            int resourceId = 0;

            switch(system.getConfiguration().orientation){
                // Undefined or other orientations use the portrait resource.
                default:
                case Configuration.ORIENTATION_PORTRAIT:
                    resourceId = system.getIdentifier("navigation_bar_height", "dimen", "android");
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    resourceId = system.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                    break;
            }

            // When the lookup found nothing, resourceId is 0 and this throws NotFoundException,
            // which is caught so the method returns 0.
            height = system.getDimensionPixelSize(resourceId);
        } catch (NotFoundException e) {}

        return height;
    }

    /**
     * Create trimmed copy of a Bitmap without transparent pixels.
     * @param bitmap Bitmap to trim.
     * @param trimmed If not null, set to the number of pixels trimmed from each side.
     * @return Bitmap without transparent pixels.
     */
    public static Bitmap trimBitmap(Bitmap bitmap, Rect trimmed) {
        // Every pixel is read into one int array of width*height entries. Only alpha counts: a
        // pixel is kept when its top byte is non-zero, whatever its colour.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        for (int x = 0; x < width; x++) {
            boolean valid = false;

            for (int y = 0; y < height; y++) {
                if ((pixels[y * width + x] & 0xFF000000) != 0) {
                    left = (x > 0 ? x : 0);
                    valid = true;
                    break;
                }
            }

            if (valid) {
                break;
            }
        }

        // The right and bottom scans stop at the left and top edges already found, so right >=
        // left and bottom >= top whenever any pixel has non-zero alpha.
        for (int x = width - 1; x >= left; x--) {
            boolean valid = false;

            for (int y = 0; y < height; y++) {
                if ((pixels[y * width + x] & 0xFF000000) != 0) {
                    right = (x < width - 1 ? x : width - 1);
                    valid = true;
                    break;
                }
            }

            if (valid) {
                break;
            }
        }

        for (int y = 0; y < height; y++) {
            boolean valid = false;
            int offset = y * width;

            for (int x = 0; x < width; x++) {
                if ((pixels[offset + x] & 0xFF000000) != 0) {
                    top = (y > 0 ? y : 0);
                    valid = true;
                    break;
                }
            }

            if (valid) {
                break;
            }
        }

        for (int y = height - 1; y >= top; y--) {
            boolean valid = false;
            int offset = y * width;

            for (int x = 0; x < width; x++) {
                if ((pixels[offset + x] & 0xFF000000) != 0) {
                    bottom = (y < height - 1 ? y : height - 1);
                    valid = true;
                    break;
                }
            }

            if (valid) {
                break;
            }
        }

        if (trimmed != null) {
            // trimmed holds counts per side, not coordinates. Example: width 10 with visible
            // columns 2..6 gives left 2 and right 10 - 1 - 6 = 3.
            trimmed.set(left, top, width - 1 - right, height - 1 - bottom);
        }

        // When nothing is trimmed, the same Bitmap instance is returned, not a copy.
        if (left != 0 || top != 0 || right != width - 1 || bottom != height - 1) {
            bitmap = Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
        }

        return bitmap;
    }

    /**
     * Convert a version string to an integer version code.
     *
     * The leading numeric parts (2 to 4 of them) are packed at bit 26 (only
     * when there are 4), 21, 17 and 13 (only when there are at least 3). The
     * first non-numeric part is skipped, and the two parts following it are
     * packed at bit 10 and bit 0.
     *
     * @param versionName Version string to convert to version code.
     * @return Converted version name string to version code.
     */
    public static int getApplicationVersionCode(String versionName) {
        // The string needs at least two leading numeric parts, a non-numeric part, and two numeric
        // parts after it; otherwise parseInt or the array index throws. Example: "1.2.3.b.4.5"
        // gives 1<<21 | 2<<17 | 3<<13 | 4<<10 | 5 = 2387973.
        String[] version = versionName.split("\\.");
        int i = 0;

        // find how many leading numeric parts the version string contains
        while (i < version.length && version[i].matches("[0-9]+")) {
            i++;
        }

        int versionCode = 0;
        int index = 0;

        if (i == 4) {
            versionCode |= Integer.parseInt(version[index++]) << 26;
        }

        // Parts are not masked, so a value wider than its field spills into the next one. Bit 0
        // holds 0..1023, bit 10 holds 0..7, bits 13 and 17 hold 0..15 each, and bit 21 holds 0..31
        // when there are four parts.
        versionCode |= Integer.parseInt(version[index++]) << 21;
        versionCode |= Integer.parseInt(version[index++]) << 17;

        if (i >= 3) {
            versionCode |= Integer.parseInt(version[index++]) << 13;
        }

        // skip the first non-numeric part
        index++;

        // For 2, 3 or 4 numeric parts index has reached i before the skip, so the skipped part is
        // always the first non-numeric one.
        versionCode |= Integer.parseInt(version[index++]) << 10;
        versionCode |= Integer.parseInt(version[index]);

        return versionCode;
    }
}
