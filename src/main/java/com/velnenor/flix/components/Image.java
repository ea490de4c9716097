package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.velnenor.flix.util.BitmapCache;

/**
 * Creates an Image component. The bitmap can be set directly or retrieved from
 * the {@link BitmapCache} of the scene if one has been set. Use
 * {@link #cacheBitmap()} to add a bitmap to the bitmap cache.
 *
 * @see ImageButton
 * @see BitmapCache
 */
public class Image extends Component implements Component.BitmapComponent {
    protected Bitmap mBitmap;
    /**
     * Nonzero only when the bitmap came from a resource id. While it is 0, cacheBitmap and
     * uncacheBitmap do nothing.
     */
    protected int mResId;
    /**
     * Null when the bitmap is drawn at its own size. Otherwise it holds the component rectangle
     * the bitmap is scaled into.
     */
    protected RectF mImageBounds;
    protected boolean mAutoSizeToBitmap;

    /**
     * Creates a new Image component. By default, auto size to bitmap will be
     * set to true.
     *
     * @param scene
     *            Scene to add image to.
     */
    public Image(Scene scene) {
        this(scene, null);
    }

    /**
     * Creates a new Image component with the specified bitmap. By default, auto
     * size to bitmap will be set to true.
     *
     * @param scene
     *            Scene to add image to.
     * @param bitmap
     *            Bitmap to set.
     */
    public Image(Scene scene, Bitmap bitmap) {
        super(scene);
        prepareForDrawing();
        // Enabled before the bitmap is set so that the first bitmap already sizes the component.
        setAutoSizeToBitmap(true);
        setBitmap(bitmap);
    }

    /**
     * Creates a new Image component with bitmap of the specified resource id.
     *
     * @param scene
     *            Scene to add image to.
     * @param resId
     *            Resource id of bitmap.
     */
    public Image(Scene scene, int resId) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToBitmap(true);
        setBitmap(resId);
    }

    /**
     * Creates a new Image component with bitmap of the specified resource id.
     *
     * @param scene
     *            Scene to add image to.
     * @param resId
     *            Resource id of the bitmap.
     * @param options
     *            Bitmap factory options to adjust decoding of the resource.
     */
    public Image(Scene scene, int resId, BitmapFactory.Options options) {
        super(scene);
        prepareForDrawing();
        setAutoSizeToBitmap(true);
        setBitmap(resId, options);
    }

    /**
     * Sets the bitmap of the image.
     *
     * @param bitmap
     *            Bitmap to use.
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        // Clearing the id limits caching to resource-based bitmaps. setBitmap(int, Options)
        // restores the id after this call.
        this.mResId = 0;
        if (mAutoSizeToBitmap) {
            if (bitmap != null) {
                setSize(bitmap.getWidth(), bitmap.getHeight());
            } else {
                setSize(0, 0);
            }
        }
        // Needed even though setSize updates the bounds, because setSize is not called here when
        // auto size is off.
        updateImageBounds();
    }

    /**
     * Sets the bitmap of the image by providing a resource id. The dimensions
     * of the screen will be used to select the correct resource for the
     * device.
     *
     * @param resId
     *            Resource id of the bitmap.
     */
    public void setBitmap(int resId) {
        setBitmap(resId, null);
    }

    /**
     * Sets the bitmap of the image by providing a resource id and
     * {@link BitmapFactory.Options} for optimizing decoding operations for the device.
     *
     * @param resId
     *            Resource id of the bitmap.
     * @param options
     *            Options with bitmap factory options to adjust decoding of the
     *            resource.
     */
    public void setBitmap(int resId, BitmapFactory.Options options) {
        assertContext();

        // The cache is checked first. A decoded bitmap is not added to the cache here, only by
        // cacheBitmap.
        Bitmap bitmap = getResourceFromCache(mScene, resId);
        if (bitmap == null) {
            Resources res = mScene.getContext().getResources();
            // If decoding returns null, the image is empty and, with auto size on, sized 0x0.
            bitmap = decodeResource(res, resId, options);
        }
        setBitmap(bitmap);
        // Must follow setBitmap(Bitmap), which resets the id to 0.
        mResId = resId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Resizes the image to the bitmap.
     */
    public void setSizeToBitmap() {
        // Requires a bitmap; with none set this throws NullPointerException.
        setSize(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        updateImageBounds();
    }

    /**
     * If enabled, component will automatically resize to match a new bitmap.
     * When disabled, bitmaps of other sizes than the component will be scaled
     * to fit the available space. Size to bitmap is enabled by default.
     *
     * @param enabled
     *            True to enable size to bitmap.
     */
    public void setAutoSizeToBitmap(boolean enabled) {
        mAutoSizeToBitmap = enabled;
    }

    protected void updateImageBounds() {
        // A bitmap that matches the size is drawn unscaled at 0,0. A 50x50 bitmap in a 100x40
        // component is stretched into 0,0,100,40.
        if (mBitmap == null || (mWidth == mBitmap.getWidth() && mHeight == mBitmap.getHeight())) {
            mImageBounds = null;
        } else {
            if (mImageBounds == null) {
                mImageBounds = new RectF(0, 0, mWidth, mHeight);
            } else {
                // Reuses the existing RectF instead of allocating a new one on every resize.
                mImageBounds.set(0, 0, mWidth, mHeight);
            }
        }
    }

    @Override
    public void onDraw(Canvas c) {
        if (mBitmap != null) {
            if (mImageBounds != null) {
                c.drawBitmap(mBitmap, null, mImageBounds, mPaint);
            } else {
                c.drawBitmap(mBitmap, 0, 0, mPaint);
            }
        }
    }

    /**
     * Adds the image bitmap to the scene {@link BitmapCache}. If the bitmap is
     * set directly and not with resource id, this method has no effect.
     * Removal of the bitmap from the bitmap cache is done using
     * {@link #uncacheBitmap()}.
     */
    public void cacheBitmap() {
        cacheBitmap(false);
    }

    /**
     * Adds the bitmap to the scene {@link BitmapCache} if no bitmap with the
     * same resource id already exists in the cache. If the bitmap is set
     * directly and not with resource id, this method has no effect, and the bitmap
     * in the cache will not be replaced (if one exists with the same resource
     * id).
     * <p>
     * Removal of the bitmap from the bitmap cache is done using
     * {@link #uncacheBitmap()}.
     */
    public void cacheBitmapIfAbsent() {
        cacheBitmap(true);
    }

    /**
     * Removes this image's bitmap from the scene {@link BitmapCache}.
     */
    public void uncacheBitmap() {
        if (mResId != 0) {
            BitmapCache bitmapCache = getScene().getBitmapCache();
            if (bitmapCache != null) {
                // Removes whatever is stored under this id, including an entry that another
                // component added.
                bitmapCache.remove(mResId);
            }
        }
    }

    private void cacheBitmap(boolean ifAbsent) {
        if (mResId != 0) {
            BitmapCache bitmapCache = getScene().getBitmapCache();
            if (bitmapCache == null) {
                throw new IllegalStateException("Bitmap cache not be set up. " +
                        "Use Scene.setBitmapCache()");
            }
            if (ifAbsent) {
                // putIfAbsent keeps an existing entry for the id, while put replaces it.
                bitmapCache.putIfAbsent(mResId, mBitmap);
            } else {
                bitmapCache.put(mResId, mBitmap);
            }
        }
    }

    protected Bitmap getResourceFromCache(Scene scene, int resId) {
        BitmapCache bitmapCache = scene.getBitmapCache();
        return bitmapCache != null ? bitmapCache.get(resId) : null;
    }

    protected Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(res, resId, options);
    }

    @Override
    public String toShortString() {
        return super.toShortString() + ": " + mBitmap;
    }
}
