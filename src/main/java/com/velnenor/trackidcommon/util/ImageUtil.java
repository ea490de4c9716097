package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.velnenor.trackid_common.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class ImageUtil {

    /**
     * Resolves to "TrackId-Common-ImageUtil".
     */
    private static String LOG_TAG = "TrackId-Common-" + ImageUtil.class.getSimpleName();

    public static final float ASPECT_RATIO_4_3 = 1.3333334f;
    private static final float ASPECT_RATIO_16_9 = 1.7777778f;
    /**
     * Share of the excess height cut above the kept area; the other 80% is cut below, so the kept
     * area sits near the top.
     */
    private static final float CROP_HEIGHT_TOP = 0.2f;
    /**
     * Half of the excess width is cut on each side, so the kept area is centred.
     */
    private static final float CROP_WIDTH_LEFT = 0.5f;
    /**
     * Per-channel maximum, on a 0 to 255 scale, for a pixel to count as black.
     */
    private static final int COLOR_THRESHOLD = 30;
    /**
     * Minimum alpha, on a 0 to 255 scale, for a pixel to count as black, so transparent borders
     * are kept.
     */
    private static final int ALPHA_THRESHOLD = 245;

    /** Private constructor to hide public constructor of a util class. */
    private ImageUtil() {
    }

    /**
     * Trim the image removing black bars.
     * If no black bars where found, the same bitmap will be returned.
     * If black bars where found the original bitmap will be recycled.
     * If bitmap recycled already will return null.
     * 
     * @param bitmap - Bitmap to crop
     * @return cropped Bitmap, or null if bitmap is already recycled
     */
    public static Bitmap removeBlackBordersAndRecycleOriginalBitmap(Bitmap bitmap) {
        // After this call only the returned bitmap may be used: when any border is removed, the
        // bitmap passed in is recycled.
        Bitmap cropped = null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        try {
            // search from top of the bitmap
            int fromTop = 0;
            // Each side scans at most half the rows, so the top and bottom scans never overlap;
            // for a height of 100 the top checks rows 0 to 49 and the bottom rows 99 to 51.
            for (int y = 0; y < height / 2; y++) {
                if (isBlackRow(bitmap, y, width)) {
                    fromTop = y + 1;
                } else {
                    break;
                }
            }

            // search from bottom of the bitmap
            int fromBottom = height - 1;
            for (int y = height - 1; y > height / 2; y--) {
                if (isBlackRow(bitmap, y, width)) {
                    fromBottom = y - 1;
                } else {
                    break;
                }
            }

            // Only crop the image if not all rows marked for crop
            int cropHeight = height;
            // When both scans stop on the same row, the image counts as black from top to bottom
            // and its full height is kept.
            if (fromBottom != fromTop) {
                // Example: height 100 with rows 0 to 9 and 90 to 99 black gives fromTop 10,
                // fromBottom 89 and a cropHeight of 80.
                cropHeight = fromBottom - fromTop + 1;
            }

            // search from left of the bitmap
            int fromLeft = 0;
            for (int x = 0; x < width / 2; x++) {
                if (isBlackColumn(bitmap, x, height)) {
                    fromLeft = x + 1;
                } else {
                    break;
                }
            }

            // search from right of the bitmap
            int fromRight = width - 1;
            for (int x = width - 1; x > width / 2; x--) {
                if (isBlackColumn(bitmap, x, height)) {
                    fromRight = x - 1;
                } else {
                    break;
                }
            }

            // Only crop the image if not all columns marked for crop
            int cropWidth = width;
            if (fromRight != fromLeft) {
                cropWidth = fromRight - fromLeft + 1;
            }

            if (cropHeight != height || cropWidth != width) {
                // Only bother cropping the bitmap if we have found any black rows or columns
                cropped = Bitmap.createBitmap(bitmap, fromLeft, fromTop, cropWidth, cropHeight);

                if (cropped != bitmap) {
                    // Recycle the original bitmap if cropping has created a new object
                    bitmap.recycle();
                }
            } else {
                // Cropping not needed, returns the original bitmap
                cropped = bitmap;
            }
        } catch (IllegalStateException ex) {
            // Bitmap probably recycled already
            cropped = null;
        }

        return cropped;
    }

    /**
     * Determine if a row of pixels at specified row in bitmap is considered to
     * be black. Row is considered black if all pixels in the range of COLOR_THRESHOLD is entirely
     * black.
     * 
     * @param bitmap to check for row pixels
     * @param row index
     * @param imageWidth bitmap image width
     * @return true if the row is black
     */
    private static boolean isBlackRow(Bitmap bitmap, int row, int imageWidth) {
        // The whole row is read with one getPixels call; the array is allocated again for each row
        // tested.
        int[] rowPixels = new int[imageWidth];
        bitmap.getPixels(rowPixels, 0, imageWidth, 0, row, imageWidth, 1);

        for (int rgb = 0; rgb < rowPixels.length; rgb++) {
            // A pixel counts as border only when every colour channel is at most 30 and alpha is
            // at least 245; a dark but transparent pixel ends the border.
            if (Color.red(rowPixels[rgb]) > COLOR_THRESHOLD
                    || Color.green(rowPixels[rgb]) > COLOR_THRESHOLD
                    || Color.blue(rowPixels[rgb]) > COLOR_THRESHOLD
                    || Color.alpha(rowPixels[rgb]) < ALPHA_THRESHOLD) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determine if a column of pixels at specified column in bitmap is
     * considered to be black. Column is considered black if all pixels in the
     * range of COLOR_THRESHOLD is entirely black.
     * 
     * @param bitmap to check for row pixels
     * @param column index
     * @param imageHeight bitmap image height
     * @return true if the column is black
     */
    private static boolean isBlackColumn(Bitmap bitmap, int column, int imageHeight) {
        for (int y = 0; y < imageHeight; y++) {
            int rgb = bitmap.getPixel(column, y);
            if (Color.red(rgb) > COLOR_THRESHOLD || Color.green(rgb) > COLOR_THRESHOLD
                    || Color.blue(rgb) > COLOR_THRESHOLD || Color.alpha(rgb) < ALPHA_THRESHOLD) {
                return false;
            }
        }
        return true;
    }

    /**
     * Crop the image to fit the ImageView proportions. If the orientations do
     * not match, the height crops from the top. Will not recycle the original bitmap.
     */
    public static Bitmap cropToViewProportionsNoRecycle(Bitmap bitmap, ImageView imageView) {
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        return cropToViewProportions(bitmap, viewWidth, viewHeight, false);
    }

    /**
     * Crop the image to fit the ImageView proportions. If the orientations do
     * not match, the height crops from the top. Will recycle the original bitmap.
     */
    public static Bitmap cropToViewProportionsAndRecycleOriginal(Bitmap bitmap, ImageView imageView) {
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        return cropToViewProportions(bitmap, viewWidth, viewHeight, true);
    }

    /**
     * Crop the image to fit the ImageView proportions. If the orientations do
     * not match, the height crops from the top.
     */
    private static Bitmap cropToViewProportions(Bitmap bitmap, int viewWidth, int viewHeight,
            boolean recycleOriginal) {
        // Ratios here are height over width, the inverse of cropToAspectRatio. If the view has not
        // been laid out and both sizes are 0, the ratio is NaN, neither comparison below holds,
        // and the bitmap is returned unchanged.
        float viewRatio = (float)viewHeight / (float)viewWidth;
        Bitmap cropped = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float bitmapRatio = (float)height / (float)width;

        if (bitmapRatio > viewRatio) {
            // Cut the image's height, crop the top 20%
            int newHeight = (int)(width * viewRatio);
            int startCoordinate = (int)(CROP_HEIGHT_TOP * (height - newHeight));
            cropped = Bitmap.createBitmap(bitmap, 0, startCoordinate, width, newHeight);

            // Recycle the original bitmap if createBitmap returns a new object
            if (recycleOriginal && bitmap != cropped) {
                bitmap.recycle();
            }
        } else if (bitmapRatio < viewRatio) {
            // Cut the image's width, crop from the middle
            int newWidth = (int)(height / viewRatio);
            int startingCoordinate = (int)(CROP_WIDTH_LEFT * (width - newWidth));
            cropped = Bitmap.createBitmap(bitmap, startingCoordinate, 0, newWidth, height);

            // Recycle the original bitmap if createBitmap returns a new object
            if (recycleOriginal && bitmap != cropped) {
                bitmap.recycle();
            }
        } else {
            // Bitmap had same proportions as view
            cropped = bitmap;
        }
        return cropped;
    }

    /**
     * Crop the image to an aspect ratio (crops from the top). If the image's width/height
     * ratio is lower than the minimum aspect ratio, its height is cropped to that ratio;
     * otherwise the image is returned unchanged.
     * 
     * @param bitmap
     * @param recycleOriginalBitmap
     * @return cropped bitmap based on minimum aspect ratio
     */
    public static Bitmap cropToAspectRatio(Bitmap bitmap, float minimumAspectRatio,
            boolean recycleOriginalBitmap) {
        Bitmap cropped = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Ratio here is width over height, the same orientation as ASPECT_RATIO_4_3.
        float originalAspectRatio = (float)width / (float)height;

        if (originalAspectRatio < minimumAspectRatio) { // Image is taller than the minimum ratio
            // Cut the image's height, crop the top 20%
            int newHeight = (int)(width / minimumAspectRatio);
            int startCoordinate = (int)(CROP_HEIGHT_TOP * (height - newHeight));

            // Cropping happens only when at least 5 rows are in excess, since (int)(0.2 * 4) is 0;
            // smaller excesses are logged and the bitmap is returned as is.
            if (newHeight > 0 && startCoordinate > 0) {
                cropped = Bitmap.createBitmap(bitmap, 0, startCoordinate, width, newHeight);
                // Recycle the original bitmap if createBitmap returns a new object
                if (bitmap != cropped && recycleOriginalBitmap) {
                    bitmap.recycle();
                }
            } else {
                Log.w(LOG_TAG, "cropToAspectRatio failed to crop");
            }
        }

        return cropped;
    }

    /**
     * Resize image to fit full width of the device while scaling the same
     * aspect ratio for the height. Crops to 4:3 if the original image is
     * taller than 4:3.
     * 
     * @param bitmapToResize bitmap to fill full width of the device
     * @param imageWidth (optional) instead of using the device width, width to resize image to
     * @return resized Bitmap
     */
    public static Bitmap resizeImageToFitWidthScaleHeight(Context context, Bitmap bitmapToResize,
            int imageWidth) {
        return resizeImageToFitWidthScaleHeight(context, bitmapToResize, ASPECT_RATIO_4_3,
                ASPECT_RATIO_16_9, imageWidth);
    }

    /**
     * Resize image to fit full width of the device while scaling the same
     * aspect ratio for the height. Crops to the minimum aspect ratio if the
     * resized image is taller than that ratio. The maximum aspect ratio is
     * not used.
     * 
     * @param bitmapToResize bitmap to fill full width of the device
     * @param minimumAspectRatio minimum aspect ratio to crop image to
     * @param maximumAspectRatio unused
     * @param imageWidth (optional) instead of using the device width, width to resize image to
     * @return resized Bitmap
     */
    public static Bitmap resizeImageToFitWidthScaleHeight(Context context, Bitmap bitmapToResize,
            float minimumAspectRatio, float maximumAspectRatio, int imageWidth) {
        Bitmap resizedCroppedBitmap = null;
        if (context != null && bitmapToResize != null) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            // Use the display width to find the target bitmap size
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            // Find the width of the display
            display.getSize(point);
            // A positive imageWidth replaces the display width; 0 or a negative value keeps the
            // display width.
            if (imageWidth > 0) {
                point.x = imageWidth;
            }
            int width = bitmapToResize.getWidth();
            int height = bitmapToResize.getHeight();
            // Example: display width 1080 and a 540x540 bitmap give a scale of 2.0 and a 1080x1080
            // bitmap, which the 4:3 crop trims to 809 rows starting at row 54.
            float bitmapRatio = point.x / (float)width; // scale according to the width
            // The flag applies to the scaled copy, not to bitmapToResize: at a scale of exactly
            // 1.0 the scaled bitmap may be the caller's own instance and must not be recycled.
            // bitmapToResize itself is never recycled here.
            boolean recycleOriginal = bitmapRatio != 1.0f;
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapToResize, // bitmap entry
                    point.x, // new bitmap width
                    (int)(height * bitmapRatio), // new bitmap height
                    false);
            resizedCroppedBitmap = cropToAspectRatio(resizedBitmap, minimumAspectRatio,
                    recycleOriginal);
        }
        return resizedCroppedBitmap;
    }

    /**
     * Resize image to fit specified width of the image view while scaling the same aspect ratio for the height. 
     * 
     * @param bitmapToResize bitmap to fill full width of the device
     * @param newWidth at which width to resize picture to
     * @return resized Bitmap
     */
    public static Bitmap resizeImageToFitWidth(Context context, Bitmap bitmapToResize,
            int newWidth) {
        Bitmap result = null;
        if (context != null && bitmapToResize != null) {
            int width = bitmapToResize.getWidth();
            int height = bitmapToResize.getHeight();
            float aspectRatio = width / (float)height;

            // Calculate height based on aspect ratio and new width size
            int newHeight = (int)(newWidth / aspectRatio);

            result = Bitmap.createScaledBitmap(bitmapToResize, newWidth, newHeight, false);
        }
        return result;
    }

    /**
     * Will return a new image listener based on the provided image view. Note that if both the
     * default & error image is set to 0/null then the view image solely depends on the bitmap
     * response and no fallback is set.
     * 
     * @param view - ImageView to remove black borders from
     * @return image listener to use when requesting bitmap. If same bitmap has already been
     *         downloaded the new response bitmap will not have black borders.
     */
    public static ImageListener getNoBlackBordersImageListener(final ImageView imageView) {
        return getNoBlackBordersImageListener(imageView, 0, 0);
    }

    /**
     * Will return a new image listener based on the provided image view. Note that if both the
     * default & error image is set to 0/null then the view image solely depends on the bitmap
     * response and no fallback is set.
     * 
     * @param view - ImageView to draw the image on
     * @param defaultImageResId - as defined in
     *            {@link com.android.volley.toolbox.ImageLoader#getImageListener(ImageView, int,
     *            int)}
     * @param errorImageResId - as defined in
     *            {@link com.android.volley.toolbox.ImageLoader#getImageListener(ImageView, int,
     *            int)}
     * @return image listener to use when requesting bitmap. If same bitmap has already been
     *         downloaded the new response bitmap will not have black borders.
     */
    public static ImageListener getNoBlackBordersImageListener(final ImageView view,
            final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Volley can call onResponse immediately with a null bitmap while the request is
                // still pending; that path shows the default image if one is set.
                Bitmap bitmap = response.getBitmap();
                // A recycled bitmap cannot be read, so it is treated like a missing one.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // A copy is passed so the cached response bitmap is never recycled; the copy
                    // is recycled here whenever a black row or column was removed.
                    Bitmap copy = bitmap.copy(Config.ARGB_8888, false);
                    bitmap = copy != null
                            ? ImageUtil.removeBlackBordersAndRecycleOriginalBitmap(copy) : null;
                    // Null means reading the pixels threw IllegalStateException.
                    if (bitmap == null || bitmap.isRecycled()) {
                        // If black borders removal failed fall back to the default image
                        if (defaultImageResId != 0) {
                            view.setImageResource(defaultImageResId);
                        }
                    } else {
                        view.setImageBitmap(bitmap);
                    }
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }

    /**
     * Will return a new image listener based on the provided image view.
     *
     * @param view ImageView where image should be crop
     * @return image listener to use when requesting be cropped to fit.
     * @see com.velnenor.trackidcommon.util.ImageUtil.cropToViewProportionsNoRecycle
     */
    public static ImageListener getCropToViewProportionsImageListener(final ImageView imageView) {
        return getCropToViewProportionsImageListener(imageView, 0, 0);
    }

    /**
     * Will return a new image listener based on the provided image view. When bitmap is received
     * it will be cropped to fit.
     *
     * @param view - ImageView to draw the image on
     * @param defaultImageResId - as defined in
     *            {@link com.android.volley.toolbox.ImageLoader#getImageListener(ImageView, int,
     *            int)}
     * @param errorImageResId - as defined in
     *            {@link com.android.volley.toolbox.ImageLoader#getImageListener(ImageView, int,
     *            int)}
     * @return image listener to use when requesting bitmap. The response bitmap will be
     * cropped to the view proportions.
     * @see com.velnenor.trackidcommon.util.ImageUtil.cropToViewProportionsNoRecycle
     */
    public static ImageListener getCropToViewProportionsImageListener(final ImageView view,
            final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    // The view's current size is used, so the crop only matches once the view has
                    // been laid out. The response bitmap is not recycled because the
                    // ImageContainer still refers to it.
                    bitmap = ImageUtil.cropToViewProportionsNoRecycle(bitmap, view);
                    view.setImageBitmap(bitmap);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }

    /**
     * Will return a new image listener based on the provided image view. When bitmap is received
     * it will be cropped to fit to the specified width and height proportions.
     *
     * @param view ImageView where image should be crop
     * @param width width to crop to
     * @param height height to crop to
     * @return image listener to use when requesting be cropped to fit.
     * @see com.velnenor.trackidcommon.util.ImageUtil.cropToViewProportionsNoRecycle
     */
    public static ImageListener getCropToProportionsImageListener(final ImageView imageView,
            final int width, final int height) {
        return getCropToProportionsImageListener(imageView, width, height, 0, 0);
    }

    /**
     * Will return a new image listener based on the provided image view. When bitmap is received
     * it will be cropped to fit to the specified width and height proportions.
     *
     * @param view ImageView where image should be crop
     * @param width width to crop to
     * @param height height to crop to
     * @param defaultImageResId - as defined in
     *            {@link com.android.volley.toolbox.ImageLoader#getImageListener(ImageView, int,
     *            int)}
     * @param errorImageResId - as defined in
     *            {@link com.android.volley.toolbox.ImageLoader#getImageListener(ImageView, int,
     *            int)}
     * @return image listener to use when requesting be cropped to fit.
     * @see com.velnenor.trackidcommon.util.ImageUtil.cropToViewProportionsNoRecycle
     */
    public static ImageListener getCropToProportionsImageListener(final ImageView view,
            final int width, final int height, final int defaultImageResId,
            final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    // Crops to the proportions of width x height, not to those exact sizes; the
                    // response bitmap is not recycled.
                    bitmap = ImageUtil.cropToViewProportions(bitmap, width, height, false);
                    view.setImageBitmap(bitmap);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }

    /**
     * Create an image listener that fade in image when set. This will hide image if failed or no
     * bitmap in {@link ImageContainer}.
     *
     * @param view - ImageView to fade in image
     * @param animationTime - millisecond time for the animation to last
     * @return Image listener to use when requesting bitmap.
     */
    public static ImageListener getFadeInImageListener(final ImageView view, final int animationTime) {
        return new ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    // The view is hidden before the bitmap is set so the fade always starts from
                    // invisible, including for a cached bitmap delivered immediately.
                    view.setVisibility(View.INVISIBLE);
                    view.setImageBitmap(bitmap);
                    UIUtil.fadeInView(view, animationTime);
                } else {
                    // Volley's immediate callback without a cached bitmap also lands here, so the
                    // view stays hidden until the real response arrives.
                    view.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * Create an image listener that will set either the default/error of the image view depending on
     * the response from the image.
     *
     * @param view - ImageView to add image too
     * @return Image listener to use when requesting bitmap. Default & error will be null/0
     */
    public static ImageListener getNoDefaultsImageListener(final ImageView view) {
        return ImageLoader.getImageListener(view, 0, 0);
    }

    /**
     * Create an image listener that will set both the default & error to a certain resource id.
     *
     * @param view - ImageView to add image too
     * @param defaultImage
     * @return Image listener to use when requesting bitmap. Default & error will be set to resource
     *         id.
     */
    public static ImageListener getDefaultsImageListener(final ImageView view, final int defaultImage) {
        // The same resource is shown while loading and on error.
        return ImageLoader.getImageListener(view, defaultImage, defaultImage);
    }

    /**
     * Create an image listener that will set both the default & error to a certain resource id.
     * This listener will only fill the view if the tag in ImageView is still pointing at the
     * url passed in the ImageRequest. This is needed on things like Lists if the view has a transient
     * state and is recycled to show information about a different item.
     *
     * @param view - ImageView to add image too && holds the tag object to validate URL
     * @param defaultImage
     * @return Image listener to use when requesting bitmap. Default & error will be set to resource
     *         id if it passes the URL test.
     */
    public static ImageListener getDefaultsImageListenerWithTag(final ImageView view, final int defaultImage) {
        // The tag is read once, when the listener is created, so it must already hold the request
        // URL; a tag that is not a String throws ClassCastException.
        String url = (String)view.getTag();
        return getImageListenerWithTag(view, defaultImage, defaultImage, url);
    }

    /**
     * Create an image listener that will set the default & error to certain resource ids.
     * This listener will only fill the view if the tag in ImageView is still pointing at the
     * url passed in the ImageRequest. This is needed on things like Lists if the view has a transient
     * state and is recycled to show information about a different item.
     *
     * @param view - ImageView to add image too
     * @param defaultImageResId
     * @param errorImageResId
     * @param url - URL the view tag must match
     * @return Image listener to use when requesting bitmap. Default & error will be set to resource
     *         id if it passes the URL test.
     */
    public static ImageListener getImageListenerWithTag(final ImageView view, final int defaultImageResId,
            final int errorImageResId, final String url) {
        return new ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // url is fixed at creation; if the view has since been tagged for another item, as
                // in a reused list row, the result is dropped. A null or empty url means the
                // listener never changes the view.
                if (errorImageResId != 0 && !TextUtils.isEmpty(url) && url.equals(view.getTag())) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (!TextUtils.isEmpty(url) && url.equals(view.getTag())) {
                    if (response != null && response.getBitmap() != null) {
                        view.setImageBitmap(response.getBitmap());
                    } else if (defaultImageResId != 0) {
                        view.setImageResource(defaultImageResId);

                    }
                }
            }
        };
    }

    /**
     * Apply a mask of a round bitmap to the bitmap given as parameter.
     *
     * @param context
     * @param bitmap
     * @return round bitmap, or null if bitmap is null
     */
    public static Bitmap getRoundBitmapFrom(Context context, Bitmap bitmap) {
        Bitmap result = null;

        if (bitmap != null) {
            Resources resources = context.getResources();
            // The mask is decoded and scaled again on every call; context must be non-null
            // whenever bitmap is.
            Bitmap mask = BitmapFactory.decodeResource(resources, R.drawable.thumbnail_mask);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeigth = bitmap.getHeight();
            mask = Bitmap.createScaledBitmap(mask, bitmapWidth, bitmapHeigth, false);

            // ARGB_8888 keeps an alpha channel, so masked-out areas can be transparent.
            result = Bitmap.createBitmap(bitmapWidth, bitmapHeigth, Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the already drawn bitmap only where the mask is opaque, scaling its
            // alpha by the mask's alpha, so the bitmap must be drawn before the mask.
            paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
            Canvas c = new Canvas(result);
            c.drawBitmap(bitmap, 0, 0, null);
            c.drawBitmap(mask, 0, 0, paint);

        }

        return result;
    }

    /**
     * Blur the bitmap given as parameter and, if both crop sizes are positive, crop it
     * to the proportions of cropWidth x cropHeight.
     *
     * @param src
     * @param cropWidth
     * @param cropHeight
     * @return blurred and cropped bitmap, or null if source is null
     */
    public static Bitmap blurredCroppedBitmapFrom(Bitmap src, int cropWidth, int cropHeight) {
        Bitmap final_bitmap = null;
        if (src != null) {
            final_bitmap = blurredBitmapFrom(src);
            if (cropWidth > 0 && cropHeight > 0 && final_bitmap != null) {
                // Recycling is allowed here because final_bitmap is the blur's own new bitmap; src
                // is never recycled.
                final_bitmap = ImageUtil.cropToViewProportions(final_bitmap, cropWidth, cropHeight, true);
            }
        }
        return final_bitmap;
    }

    /**
     * Create a blurred bitmap based on the bitmap given as parameter.
     *
     * @param src
     * @return blurred bitmap, null if source is null
     */
    public static Bitmap blurredBitmapFrom(Bitmap src) {
        Bitmap bitmap = null;
        final int BLUR_SIZE = 40;
        final int BLUR_ITERATIONS = 10;
        if (src != null) {
            bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A full int copy of the pixels is held alongside the new ARGB_8888 bitmap: a
            // 1000x1000 source needs about 4 MB for each.
            int[] pixels = new int[src.getWidth() * src.getHeight()];
            src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
            boxBlurRgb(pixels, src.getWidth(), src.getHeight(), BLUR_SIZE, BLUR_ITERATIONS);
            canvas.drawBitmap(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight(), false, null);
        }
        return bitmap;
    }

    /**
     * Applies a box blur to the RGB channels of the pixel array in place, horizontally and
     * then vertically for each iteration. The alpha of the result is set to opaque.
     *
     * @param pixels Pixel array to modify
     * @param w Source width
     * @param h Source height
     * @param blurSize
     * @param iterations
     */
    private static void boxBlurRgb(int[] pixels, int w, int h, int blurSize, int iterations) {
        // Requires w and h of at least 1 and pixels of length w * h, since the first pixel of each
        // row and column is read unconditionally; blurSize must be positive because it is a
        // divisor.
        int halfArraySize = blurSize / 2;
        // Ring buffer of the last blurSize values added to the running sums. Each pass writes
        // blurred values in place behind the read position, so the value leaving the window must
        // come from here, not from pixels.
        int[] firstPixelHistory = new int[blurSize];
        int blurSizeMinus1 = blurSize - 1;
        // Offset of the pixel blurSize / 2 rows further down, the vertical counterpart of
        // halfArraySize; 20 rows for a blur size of 40.
        int verticalIndex = blurSize / 2 * w;
        // Fixed-point reciprocal of blurSize with 16 fractional bits; the +1 offsets truncation.
        // For blurSize 40 this is 1639, and a uniform 255 window sums to 10200, giving 10200 *
        // 1639 >> 16 = 255; with 1638 the result would be 254.
        int weight = 65536 / blurSize + 1;

        // Each iteration runs a horizontal and a vertical pass over all w * h pixels; repeated box
        // blurs give a smoother falloff than a single one.
        for (int iteration = 0; iteration < iterations; iteration++) {
            int i = 0;

            // Horizontal blur
            for (int y = 0; y < h; y++) {
                int blurredRed = 0;
                int blurredGreen = 0;
                int blurredBlue = 0;
                int historyIdx = 0;

                int incomingPixel = pixels[i];
                // Last pixel of the row, read before the row is rewritten; it is repeated as the
                // incoming value once the look-ahead passes the right edge.
                int outgoingPixel = pixels[i + w - 1];

                // The window starts as blurSize copies of the first pixel, so the edge is not
                // darkened by pixels outside the image.
                Arrays.fill(firstPixelHistory, incomingPixel);

                blurredRed += ((incomingPixel >> 16) & 0xFF) * blurSize;
                blurredGreen += ((incomingPixel >> 8) & 0xFF) * blurSize;
                blurredBlue += (incomingPixel & 0xFF) * blurSize;

                for (int x = 0; x < w; x++) {
                    int historyPixel = firstPixelHistory[historyIdx];

                    blurredRed -= ((historyPixel >> 16) & 0xFF);
                    blurredGreen -= (historyPixel >> 8 & 0xFF);
                    blurredBlue -= (historyPixel & 0xFF);

                    if (x + halfArraySize >= w) {
                        incomingPixel = outgoingPixel;
                    } else {
                        // The incoming pixel lies halfArraySize ahead of the write position, so
                        // this pass has not changed it yet.
                        incomingPixel = pixels[i + halfArraySize];
                    }

                    firstPixelHistory[historyIdx] = incomingPixel;

                    blurredRed += ((incomingPixel >> 16) & 0xFF);
                    blurredGreen += ((incomingPixel >> 8) & 0xFF);
                    blurredBlue += (incomingPixel & 0xFF);

                    // Each channel sum is at most 255 * blurSize, so sum * weight stays within int
                    // range (10200 * 1639 is about 16.7 million) and >> 16 gives 0 to 255. Alpha
                    // is forced to 0xff, so the result is always opaque.
                    pixels[i] = 0xff << 24 | (blurredRed * weight >> 16) << 16 | (blurredGreen * weight >> 16) << 8 | blurredBlue * weight >> 16;

                    if (historyIdx < blurSizeMinus1) {
                        historyIdx++;
                    } else {
                        historyIdx = 0;
                    }
                    i++;
                }
                i = (y + 1) * w;
            }

            // Vertical blur
            i = 0;
            for (int x = 0; x < w; x++) {
                int blurredRed = 0;
                int blurredGreen = 0;
                int blurredBlue = 0;
                int historyIdx = 0;

                int incomingPixel = pixels[i];
                // Last pixel of the column, already blurred horizontally; it is repeated once the
                // look-ahead passes the bottom edge.
                int outgoingPixel = pixels[(h - 1) * w + i];

                Arrays.fill(firstPixelHistory, incomingPixel);

                blurredRed += ((incomingPixel >> 16) & 0xFF) * blurSize;
                blurredGreen += ((incomingPixel >> 8) & 0xFF) * blurSize;
                blurredBlue += (incomingPixel & 0xFF) * blurSize;

                for (int y = 0; y < h; y++) {
                    int historyPixel = firstPixelHistory[historyIdx];

                    blurredRed -= ((historyPixel >> 16) & 0xFF);
                    blurredGreen -= (historyPixel >> 8 & 0xFF);
                    blurredBlue -= (historyPixel & 0xFF);

                    if (y + halfArraySize >= h) {
                        incomingPixel = outgoingPixel;
                    } else {
                        incomingPixel = pixels[i + verticalIndex];
                    }

                    firstPixelHistory[historyIdx] = incomingPixel;

                    blurredRed += ((incomingPixel >> 16) & 0xFF);
                    blurredGreen += ((incomingPixel >> 8) & 0xFF);
                    blurredBlue += (incomingPixel & 0xFF);

                    pixels[i] = 0xff << 24 | (blurredRed * weight >> 16) << 16 | (blurredGreen * weight >> 16) << 8 | blurredBlue * weight >> 16;

                    if (historyIdx < blurSizeMinus1) {
                        historyIdx++;
                    } else {
                        historyIdx = 0;
                    }
                    i += w;
                }
                i = x + 1;
            }
        }
    }

    /**
     * Save bitmap to internal storage as private and referenced by the parameter filename.
     *
     * @param context
     * @param bitmap The bitmap to save
     * @param filename Bitmap ID to use when saving
     * @return <code>true</code> if bitmap saved successfully, <code>false</code> otherwise
     */
    public static boolean saveBitmapToInternalStorage(Context context, Bitmap bitmap, String filename) {
        boolean succeed = false;

        if (context != null && bitmap != null && !TextUtils.isEmpty(filename)) {
            try {
                // MODE_PRIVATE replaces any existing file of the same name in the app's files
                // directory.
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

                if (fos != null) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                }
                succeed = true;
            } catch (FileNotFoundException e) {
                Log.d(LOG_TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(LOG_TAG, "Error accessing file: " + e.getMessage());
            }
        }

        return succeed;
    }

    /**
     * Open bitmap from internal storage as private and referenced by the parameter filename.
     *
     * @param context
     * @param filename Bitmap ID to use when reading
     * @return a bitmap, or null if fail
     */
    public static Bitmap readBitmapFromInternalStorage(Context context, String filename) {
        Bitmap bitmap = null;

        if (context != null && !TextUtils.isEmpty(filename)) {
            try {
                FileInputStream fis = context.openFileInput(filename);

                if (fis != null) {
                    // decodeStream returns null when the file cannot be decoded as an image, and
                    // that null is returned to the caller.
                    bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                Log.d(LOG_TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(LOG_TAG, "Error accessing file: " + e.getMessage());
            }
        }

        return bitmap;
    }

    /**
     * Optimize the loading of the bitmap based on required width and height. This will load the
     * Bitmap with smaller in-memory size.
     *
     * @param res
     * @param resId
     * @param reqWidth Required width to fit
     * @param reqHeight Required height to fit
     * @return Bitmap resized for required width/height with smaller memory usage
     */
    public static Bitmap getOptimizedBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // The second decode yields the raw size divided by inSampleSize.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Calculate the sample size based on required size.
     *
     * @param rawWidth Raw size of Bitmap to load
     * @param rawHeight Raw size of Bitmap to load
     * @param reqWidth Required width to fit
     * @param reqHeight Required height to fit
     * @return The value to be used to inSampleSize field in the options of a Bitmap
     */
    private static int calculateInSampleSize(int rawWidth, int rawHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (rawHeight > reqHeight || rawWidth > reqWidth) {

            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // Doubles only while both halved dimensions still exceed the request, so the decoded
            // image stays at least as large as requested in both. Example: 2000x1500 raw and
            // 400x300 requested give halves of 1000x750; 2 and 4 are reached, 8 is not (250 <
            // 400), so 4 is returned and the image decodes at 500x375.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Remove Bitmap from View and unbind it from the root container.
     * Mostly used when using ListView Adapter so the bitmaps do not get leaked.
     * For example in a ListFragment, use onDestroyView and fetch the view and unbind
     * it in this method. Will remove the backgroundDrawable from the rootView along
     * with all the views inside the rootView.
     *
     * @param rootView - Root container to be unbound so Bitmap can be reclaimed
     */
    public static void unbindDrawables(View rootView) {
        if (rootView != null) {
            if (rootView.getBackground() != null) {
                // Clearing the callback drops the drawable's reference back to the view.
                rootView.getBackground().setCallback(null);
                BitmapDrawable bm = rootView.getBackground() instanceof BitmapDrawable
                        ? (BitmapDrawable)rootView.getBackground() : null;
                rootView.setBackgroundResource(0);
                rootView.clearAnimation();
                rootView.destroyDrawingCache();

                if (bm != null) {
                    Bitmap b = bm.getBitmap();
                    if (b != null) {
                        b.recycle();
                    }

                }
            }
            // AdapterView does not support removeAllViews, so only its children are unbound; other
            // ViewGroups also lose their children below.
            if (rootView instanceof AdapterView<?>) { // if listview
                for (int i = 0; i < ((ViewGroup)rootView).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup)rootView).getChildAt(i));

                }


            } else if (rootView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup)rootView).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup)rootView).getChildAt(i));
                }
                ((ViewGroup)rootView).removeAllViews();
            }
        }
    }

}
