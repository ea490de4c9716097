package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

/**
 * Creates a button which consists of two images, one for a released state and
 * one for a pressed state. The images are created from drawable resources or
 * bitmaps. If no pressed image is given (pressed image set to 0 or null in the
 * constructor), the released image is shown in both states.
 * <p>
 * The ImageButton implements the {@link ButtonListener} interface. A click
 * listener for this button is added by using
 * {@link #addButtonListener(ButtonListener)}.
 * <p>
 * The ImageButton could be overlapping another button that is on top of a
 * larger image. See {@link #setButton(Button)} for how to do this.
 *
 * @see Image
 * @see Button
 */
public class ImageButton extends Component implements ButtonListener {
    /**
     * Indicates to {@link #setReleaseOnDrag(int)} that the button should be
     * released when a drag occurs outside the button.
     */
    public static final int RELEASE_OUTSIDE_BUTTON = 1;

    /**
     * Indicates to {@link #setReleaseOnDrag(int)} that the button should be
     * released when a drag event occurs outside the touch slop.
     */
    public static final int RELEASE_OUTSIDE_TOUCH_SLOP = 0;

    /**
     * Indicates to {@link #setReleaseOnDrag(int)} that the button should stay
     * pressed no matter where the drag and click event occurs.
     */
    public static final int RELEASE_NEVER = 2;

    /**
     * May be null after setButton(null). Most delegating methods below dereference it, so they
     * require a button.
     */
    protected Button mButton;
    protected Image mReleasedImage;
    /**
     * This is the same object as mReleasedImage when there is no pressed state. Every comparison
     * against mReleasedImage below keeps that shared image from being updated twice.
     */
    protected Image mPressedImage;
    /**
     * setAutoSizeToBitmap mirrors this flag into both images.
     */
    protected boolean mAutoSizeToBitmap;

    /**
     * Creates a new empty image button.
     *
     * @param scene
     *            Scene to add the button to.
     */
    public ImageButton(Scene scene) {
        this(scene, (Bitmap) null, (Bitmap) null);
    }

    /**
     * Creates a new image button with a bitmap used for both released and
     * pressed state.
     *
     * @param scene
     *            Scene to add image to.
     * @param bitmap
     *            Bitmap to add to the button. Used for both released and
     *            pressed state
     */
    public ImageButton(Scene scene, Bitmap bitmap) {
        this(scene, bitmap, (Bitmap) null);
    }

    /**
     * Adds a bitmap for released and pressed state.
     *
     * @param scene
     *            Scene to add image to.
     * @param releasedBitmap
     *            Bitmap for released state.
     * @param pressedBitmap
     *            Bitmap for pressed state.
     */
    public ImageButton(Scene scene, Bitmap releasedBitmap, Bitmap pressedBitmap) {
        this(scene, releasedBitmap, pressedBitmap, null);
    }

    /**
     * Creates a new image button with a bitmap of the specified resource id,
     * used for both released and pressed state.
     *
     * @param scene
     *            Scene to add image to.
     * @param releasedResId
     *            Resource id of bitmap for released state.
     */
    public ImageButton(Scene scene, int releasedResId) {
        this(scene, releasedResId, 0, (BitmapFactory.Options) null);
    }

    /**
     * Creates a new image button with a bitmap of the specified resource id,
     * used for both released and pressed state.
     *
     * @param scene
     *            Scene to add image to.
     * @param releasedResId
     *            Resource id of image to use when button is in released state.
     * @param options
     *            Options with bitmap factory options to adjust decoding of the
     *            resource.
     */
    public ImageButton(Scene scene, int releasedResId, BitmapFactory.Options options) {
        this(scene, releasedResId, 0, options);
    }

    /**
     * Creates a new image button with bitmaps of the specified resource ids
     * for released and pressed state.
     *
     * @param scene
     *            Scene to add image to.
     * @param releasedResId
     *            Resource id of image to use when button is in released state.
     * @param pressedResId
     *            Resource id of image to use when button is in pressed state.
     */
    public ImageButton(Scene scene, int releasedResId, int pressedResId) {
        this(scene, releasedResId, pressedResId, null, null);
    }

    /**
     * Creates a new image button with bitmaps of the specified resource ids
     * for released and pressed state.
     *
     * @param scene
     *            Scene to add image to.
     * @param releasedResId
     *            Resource id of image to use when button is in released state.
     * @param pressedResId
     *            Resource id of image to use when button is in pressed state.
     * @param options
     *            Options with bitmap factory options to adjust decoding of the
     *            resource.
     */
    public ImageButton(Scene scene, int releasedResId, int pressedResId,
            BitmapFactory.Options options) {
        this(scene, releasedResId, pressedResId, options, null);
    }

    /**
     * The protected constructors accept an existing button to use for touch; null creates a new
     * Button.
     */
    protected ImageButton(Scene scene, Bitmap releasedBitmap, Bitmap pressedBitmap,
            Button button) {
        super(scene);

        // A null pressed bitmap means one image serves both states. The choice is made only here,
        // so a later setBitmaps cannot add a pressed image.
        if (pressedBitmap == null) {
            init(scene, button, false);
            setBitmap(releasedBitmap);
        } else {
            init(scene, button, true);
            setBitmaps(releasedBitmap, pressedBitmap);
        }
    }

    protected ImageButton(Scene scene, int releasedResId, int pressedResId, BitmapFactory.Options options,
            Button button) {
        super(scene);

        // Resource id 0 plays the same role as a null pressed bitmap.
        if (pressedResId == 0) {
            init(scene, button, false);
            setBitmap(releasedResId, options);
        } else {
            init(scene, button, true);
            setBitmaps(releasedResId, pressedResId, options);
        }
    }

    /**
     * The button is added as a child first, then the released image, then the pressed image if
     * there is one.
     */
    private void init(Scene scene, Button button, boolean hasPressedState) {
        if (button == null) {
            button = new Button(scene);
        }
        // This component listens to the button so that press and release swap the images.
        button.addButtonListener(this);
        addChild(button);
        mButton = button;

        // Init released drawable.
        mReleasedImage = new Image(scene);
        addChild(mReleasedImage);

        if (hasPressedState) {
            mPressedImage = new Image(scene);
            // Hidden at first; updateImage shows it only while pressed.
            mPressedImage.setVisible(false);
            addChild(mPressedImage);
        } else {
            // Makes sure updateImage (setVisible) works without checking for a
            // null pressed image. Without a pressed image, the released image
            // is shown in both states.
            mPressedImage = mReleasedImage;
        }

        // Must come after both images exist, because it forwards to them.
        setAutoSizeToBitmap(true);
    }

    /**
     * Sets the image using a drawable resource id.
     *
     * @param resId Resource ID to use for the drawable image.
     */
    public void setBitmap(int resId) {
        setBitmap(resId, null);
    }

    /**
     * Sets the image using a drawable resource id and {@link BitmapFactory.Options}
     * for optimizing decoding operations for the device.
     *
     * @param resId
     *            Resource id of image to use.
     * @param options
     *            Options with bitmap factory options to adjust decoding of the
     *            resource.
     */
    public void setBitmap(int resId, BitmapFactory.Options options) {
        // Passes the same id for both states, so a separate pressed image then shows the same
        // bitmap as the released one.
        setBitmaps(resId, resId, options);
    }

    /**
     * Sets the image using a bitmap.
     *
     * @param bitmap Bitmap to use.
     */
    public void setBitmap(Bitmap bitmap) {
        setBitmaps(bitmap, bitmap);
    }

    /**
     * Sets the released and pressed image using a drawable resource id.
     *
     * @param releasedResId
     *            Resource ID to use for the drawable image for released state.
     * @param pressedResId
     *            Resource ID to use for the drawable image for pressed state.
     */
    public void setBitmaps(int releasedResId, int pressedResId) {
        setBitmaps(releasedResId, pressedResId, null);
    }

    /**
     * Sets the released and pressed image using a drawable resource id and
     * {@link BitmapFactory.Options} for optimizing decoding operations for the device.
     *
     * @param releasedResId
     *            Resource id of image to use when button is in released state.
     * @param pressedResId
     *            Resource ID to use for the drawable image for pressed state.
     * @param options
     *            Options with bitmap factory options to adjust decoding of the
     *            resource.
     */
    public void setBitmaps(int releasedResId, int pressedResId, BitmapFactory.Options options) {
        // With a shared image only the released id is applied, and the pressed id is ignored.
        mReleasedImage.setBitmap(releasedResId, options);
        if (mPressedImage != mReleasedImage) {
            mPressedImage.setBitmap(pressedResId, options);
        }
        if (mAutoSizeToBitmap) {
            // The size follows the released image only; the pressed bitmap's size is not
            // considered.
            setSizeTo(mReleasedImage, true);
        }
        // Reapplies visibility for the current state, so a swap made while pressed shows the new
        // pressed bitmap. isPressed dereferences mButton, so changing bitmaps requires a button.
        updateImage(isPressed());
    }

    /**
     * Sets the released and pressed images.
     *
     * @param releasedBitmap
     *            Bitmap to be used for released state.
     * @param pressedBitmap
     *            Bitmap to be used for pressed state.
     */
    public void setBitmaps(Bitmap releasedBitmap, Bitmap pressedBitmap) {
        mReleasedImage.setBitmap(releasedBitmap);
        if (mPressedImage != mReleasedImage) {
            mPressedImage.setBitmap(pressedBitmap);
        }
        if (mAutoSizeToBitmap) {
            setSizeTo(mReleasedImage, true);
        }
        updateImage(isPressed());
    }

    /**
     * Set this to true to make the component resize to the size of its bitmap.
     * If set to false, a bitmap of a size that does not match the size of the
     * component will be scaled.
     *
     * @param enabled
     *            New value.
     * @see Image#setAutoSizeToBitmap
     */
    public void setAutoSizeToBitmap(boolean enabled) {
        mAutoSizeToBitmap = enabled;
        mReleasedImage.setAutoSizeToBitmap(enabled);
        mPressedImage.setAutoSizeToBitmap(enabled);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        // The button may be null after setButton(null), but both image fields are assigned in
        // init.
        if (mButton != null) {
            mButton.setSize(width, height);
        }
        mReleasedImage.setSize(width, height);
        if (mPressedImage != mReleasedImage) {
            mPressedImage.setSize(width, height);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // super.setAlpha is applied only when this component has a paint of its own. The images
        // always receive the alpha.
        if (mPaint != null) {
            super.setAlpha(alpha);
        }
        mReleasedImage.setAlpha(alpha);
        if (mPressedImage != mReleasedImage) {
            mPressedImage.setAlpha(alpha);
        }
    }

    /**
     * Returns the image component used in the pressed state.
     *
     * @return The image component used in pressed state.
     */
    public Image getPressedImage() {
        return mPressedImage;
    }

    /**
     * Returns the image component used in the released state.
     *
     * @return The image component used in released state.
     */
    public Image getReleasedImage() {
        return mReleasedImage;
    }

    /**
     * Returns the image component used by this button. Calling this method
     * is equivalent to calling getReleasedImage.
     *
     * @return The image component used by this button.
     * @see #getReleasedImage()
     */
    public Image getImage() {
        return mReleasedImage;
    }

    /**
     * Set the button that is used to detect touch. Setting this to <code>null</code> means this
     * button can't be touched. So default is not <code>null</code>. All methods and properties for
     * this button will redirect to the button set, use this method only when the button that is
     * used must be set to something else. E.g when creating an ImageButton on top of a larger image
     * and only a smaller part should work as a touching area.
     *
     * @param button The button that is used for touching.
     */
    public void setButton(Button button) {
        // The old button loses both this listener and its place in the child list before the new
        // one is attached. Listeners added through addButtonListener stay on the old button.
        if (mButton != null) {
            mButton.removeButtonListener(this);
            removeChild(mButton);
        }
        if (button != null) {
            // The new button takes this component's size. It can be resized or moved afterwards to
            // cover only part of the image.
            button.setSizeTo(this, true);
            button.addButtonListener(this);
            addChild(button);
        }
        this.mButton = button;
    }

    /**
     * Get the button that is used to listen to touch. Will always be not <code>null</code> until a
     * <code>null</code> is programmatically set and then only until it's set to any other value.
     * Can be used to move the button within the image. E.g when creating an ImageButton on top of a
     * larger image and only a smaller part should work as a touching area.
     *
     * @return The button that is used for touching, or <code>null</code> if <code>null</code>
     *         was set.
     */
    public Button getButton() {
        return mButton;
    }

    protected void updateImage(boolean pressed) {
        // With one shared image, visibility never changes and the image shows in both states.
        if (mPressedImage != mReleasedImage) {
            mReleasedImage.setVisible(!pressed);
            mPressedImage.setVisible(pressed);
        }
        if (mScene != null) {
            // One of the image might have become visible, so invalidate.
            mScene.invalidateComponent(this);
        }
    }

    @Override
    public void setHighQuality(boolean highQuality) {
        super.setHighQuality(highQuality);
        mReleasedImage.setHighQuality(highQuality);
        if (mPressedImage != mReleasedImage) {
            mPressedImage.setHighQuality(highQuality);
        }
    }

    /**
     * Adds the pressed and released bitmaps to the scene {@link BitmapCache}.
     * If the bitmaps are set directly and not with a resource id, this method
     * has no effect.
     * <p>
     * Bitmaps must be removed from the bitmap cache using
     * {@link #uncacheBitmap()}.
     */
    public void cacheBitmaps() {
        mReleasedImage.cacheBitmap();
        if (mPressedImage != mReleasedImage) {
            mPressedImage.cacheBitmap();
        }
    }

    /**
     * Adds the bitmap to the scene {@link BitmapCache} if no bitmap with the
     * same resource id already exists in the cache. If the bitmaps are set
     * directly and not with a resource id, this method has no effect, and the
     * bitmap in the cache will not be replaced (if one exists with the same
     * resource id).
     * <p>
     * Bitmaps must be removed from the bitmap cache using
     * {@link #uncacheBitmap()}.
     */
    public void cacheBitmapsIfAbsent() {
        mReleasedImage.cacheBitmapIfAbsent();
        if (mPressedImage != mReleasedImage) {
            mPressedImage.cacheBitmapIfAbsent();
        }
    }

    /**
     * Removes this image button's bitmap from the scene {@link BitmapCache}.
     *
     * @see #cacheBitmaps()
     */
    public void uncacheBitmap() {
        // Each image removes the entry under its own resource id, including entries other
        // components added.
        mReleasedImage.uncacheBitmap();
        if (mPressedImage != mReleasedImage) {
            mPressedImage.uncacheBitmap();
        }
    }

    @Override
    public void onPress(Button button, float x, float y) {
        // Reads the state back from the button instead of assuming it is pressed, so the image
        // follows whatever the button reports.
        updateImage(isPressed());
    }

    @Override
    public void onRelease(Button button, float x, float y) {
        updateImage(isPressed());
    }

    /**
     * Only press and release affect the images. Other callbacks are left to listeners added
     * through addButtonListener.
     */
    @Override
    public void onClick(Button button, float x, float y) {
    }

    @Override
    public void onLongPress(Button button, float x, float y) {
    }

    @Override
    public void onDrag(Button button, float x, float y) {
    }

    @Override
    public void onHoverEnter(Button button) {
    }

    @Override
    public void onHoverExit(Button button) {
    }

    /**
     * @see Button#setTouchEnabled(boolean)
     */
    @SuppressWarnings("javadoc")
    public void setEnabled(boolean enabled) {
        mButton.setTouchEnabled(enabled);
    }

    /**
     * @see #setReleaseOnClick(boolean)
     */
    @SuppressWarnings("javadoc")
    public void setSkipReleaseOnClick(boolean set) {
        mButton.setReleaseOnClick(!set);
    }

    /**
     * @see Button#setReleaseOnClick(boolean)
     */
    @SuppressWarnings("javadoc")
    public void setReleaseOnClick(boolean set) {
        mButton.setReleaseOnClick(set);
    }

    /**
     * @see Button#setReleaseOnLongPress(boolean)
     */
    @SuppressWarnings("javadoc")
    public void setReleaseOnLongPress(boolean set) {
        mButton.setReleaseOnLongPress(set);
    }

    /**
     * @see Button#setReleaseOnDrag(int)
     */
    @SuppressWarnings("javadoc")
    public void setReleaseOnDrag(int setting) {
        mButton.setReleaseOnDrag(setting);
    }

    /**
     * @see Button#setConsumeTouchEvents(boolean)
     */
    @SuppressWarnings("javadoc")
    public void setConsumeTouchEvents(boolean consum) {
        mButton.setConsumeTouchEvents(consum);
    }

    /**
     * @see Button#getSourceEvent()
     */
    @SuppressWarnings("javadoc")
    public MotionEvent getSourceEvent() {
        return mButton.getSourceEvent();
    }

    /**
     * @see Button#setTouchSlop(int)
     */
    @SuppressWarnings("javadoc")
    public void setTouchSlop(int touchSlop) {
        mButton.setTouchSlop(touchSlop);
    }

    /**
     * @see Button#setTouchPadding(float)
     */
    @SuppressWarnings("javadoc")
    public void setTouchPadding(float touchPadding) {
        mButton.setTouchPadding(touchPadding);
    }

    /**
     * @see Button#setTouchPadding(float, float, float, float)
     */
    @SuppressWarnings("javadoc")
    public void setTouchPadding(float leftDp, float topDp, float rightDp, float bottomDp) {
        mButton.setTouchPadding(leftDp, topDp, rightDp, bottomDp);
    }

    /**
     * @see Button#press(float,float)
     */
    @SuppressWarnings("javadoc")
    public final void press(float localX, float localY) {
        mButton.press(localX, localY);
    }

    /**
     * @see Button#release(float,float)
     */
    @SuppressWarnings("javadoc")
    public final void release(float localX, float localY) {
        mButton.release(localX, localY);
    }

    /**
     * @see Button#click(float,float)
     */
    @SuppressWarnings("javadoc")
    public final void click(float localX, float localY) {
        mButton.click(localX, localY);
    }

    /**
     * @see Button#hoverEnter()
     */
    @SuppressWarnings("javadoc")
    public final void hoverEnter() {
        mButton.hoverEnter();
    }

    /**
     * @see Button#hoverExit()
     */
    @SuppressWarnings("javadoc")
    public final void hoverExit() {
        mButton.hoverExit();
    }

    /**
     * @see Button#isPressed()
     */
    @SuppressWarnings("javadoc")
    public boolean isPressed() {
        return mButton.isPressed();
    }

    /**
     * @see Button#contains(float,float)
     */
    @SuppressWarnings("javadoc")
    public boolean contains(float localX, float localY) {
        return mButton.contains(localX, localY);
    }

    /**
     * @see Button#addButtonListener(ButtonListener)
     */
    @SuppressWarnings("javadoc")
    public void addButtonListener(ButtonListener listener) {
        // Listeners are registered on the current button; setButton does not move them to a new
        // one.
        mButton.addButtonListener(listener);
    }

    /**
     * @see Button#removeButtonListener(ButtonListener)
     */
    @SuppressWarnings("javadoc")
    public void removeButtonListener(ButtonListener listener) {
        mButton.removeButtonListener(listener);
    }
}
