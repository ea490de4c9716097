package com.velnenor.flix.components;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * An invisible touch area that turns touches into press, release, click, long press and drag
 * callbacks to its {@link ButtonListener}s. A press that leaves the touch slop releases the button
 * without a click by default, so a button inside a scrolling list does not click when the list is
 * dragged.
 */
public class Button extends TouchArea {

    private static final int DEFAULT_TOUCH_SLOP = 8;

    private final ArrayList<ButtonListener> mListeners = new ArrayList<ButtonListener>();
    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPressed && mTracking) {
                for (ButtonListener listener : new ArrayList<ButtonListener>(mListeners)) {
                    listener.onLongPress(Button.this, mPressX, mPressY);
                }
                if (mReleaseOnLongPress) {
                    release(mPressX, mPressY);
                }
            }
        }
    };

    private boolean mTouchEnabled = true;
    private boolean mReleaseOnClick = true;
    private boolean mReleaseOnLongPress;
    private int mReleaseOnDrag = ImageButton.RELEASE_OUTSIDE_TOUCH_SLOP;
    private boolean mConsumeTouchEvents = true;
    private int mTouchSlop;
    private float mTouchPaddingLeft;
    private float mTouchPaddingTop;
    private float mTouchPaddingRight;
    private float mTouchPaddingBottom;

    private boolean mPressed;
    private boolean mHovered;
    private boolean mTracking;
    private float mPressX;
    private float mPressY;
    private MotionEvent mSourceEvent;

    public Button(Scene scene) {
        super(scene);
        mTouchSlop = scene != null && scene.getContext() != null
                ? ViewConfiguration.get(scene.getContext()).getScaledTouchSlop() : DEFAULT_TOUCH_SLOP;
    }

    public void addButtonListener(ButtonListener listener) {
        mListeners.add(listener);
    }

    public void removeButtonListener(ButtonListener listener) {
        mListeners.remove(listener);
    }

    /**
     * A button with touch disabled ignores touch and hover events.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * Whether a click releases the button. If not, the button stays pressed after the click.
     */
    public void setReleaseOnClick(boolean release) {
        mReleaseOnClick = release;
    }

    /**
     * Whether a long press releases the button, so that no click follows it.
     */
    public void setReleaseOnLongPress(boolean release) {
        mReleaseOnLongPress = release;
    }

    /**
     * When a drag releases the button: {@link ImageButton#RELEASE_OUTSIDE_TOUCH_SLOP},
     * {@link ImageButton#RELEASE_OUTSIDE_BUTTON} or {@link ImageButton#RELEASE_NEVER}.
     */
    public void setReleaseOnDrag(int setting) {
        mReleaseOnDrag = setting;
    }

    /**
     * Whether the events of a gesture that started on this button are consumed, so components
     * below it do not get them.
     */
    public void setConsumeTouchEvents(boolean consume) {
        mConsumeTouchEvents = consume;
    }

    /**
     * The event that caused the current callback, or null outside of callbacks.
     */
    public MotionEvent getSourceEvent() {
        return mSourceEvent;
    }

    /**
     * Distance in pixels a press may move before it is released.
     */
    public void setTouchSlop(int touchSlop) {
        mTouchSlop = touchSlop;
    }

    /**
     * Extends the touchable area by the same amount, in dp, on every side.
     */
    public void setTouchPadding(float touchPadding) {
        setTouchPadding(touchPadding, touchPadding, touchPadding, touchPadding);
    }

    /**
     * Extends the touchable area outside the button, in dp.
     */
    public void setTouchPadding(float leftDp, float topDp, float rightDp, float bottomDp) {
        mTouchPaddingLeft = toPixels(leftDp);
        mTouchPaddingTop = toPixels(topDp);
        mTouchPaddingRight = toPixels(rightDp);
        mTouchPaddingBottom = toPixels(bottomDp);
    }

    public void press(float localX, float localY) {
        if (!mPressed) {
            mPressed = true;
            mPressX = localX;
            mPressY = localY;
            for (ButtonListener listener : new ArrayList<ButtonListener>(mListeners)) {
                listener.onPress(this, localX, localY);
            }
        }
    }

    public void release(float localX, float localY) {
        if (mPressed) {
            mPressed = false;
            if (mScene != null) {
                mScene.getHandler().removeCallbacks(mLongPressRunnable);
            }
            for (ButtonListener listener : new ArrayList<ButtonListener>(mListeners)) {
                listener.onRelease(this, localX, localY);
            }
        }
    }

    public void click(float localX, float localY) {
        for (ButtonListener listener : new ArrayList<ButtonListener>(mListeners)) {
            listener.onClick(this, localX, localY);
        }
        if (mReleaseOnClick) {
            release(localX, localY);
        }
    }

    public void hoverEnter() {
        if (!mHovered) {
            mHovered = true;
            for (ButtonListener listener : new ArrayList<ButtonListener>(mListeners)) {
                listener.onHoverEnter(this);
            }
        }
    }

    public void hoverExit() {
        if (mHovered) {
            mHovered = false;
            for (ButtonListener listener : new ArrayList<ButtonListener>(mListeners)) {
                listener.onHoverExit(this);
            }
        }
    }

    public boolean isPressed() {
        return mPressed;
    }

    @Override
    public boolean contains(float localX, float localY) {
        return localX >= -mTouchPaddingLeft && localY >= -mTouchPaddingTop
                && localX < mWidth + mTouchPaddingRight && localY < mHeight + mTouchPaddingBottom;
    }

    @Override
    public boolean onTouch(int type, boolean inside, float x, float y, MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        final boolean wasTracking = mTracking;
        mSourceEvent = event;
        switch (type) {
            case TYPE_START:
                if (contains(x, y)) {
                    mTracking = true;
                    press(x, y);
                    if (mScene != null) {
                        mScene.getHandler().postDelayed(mLongPressRunnable,
                                ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
            case TYPE_MOVE:
                if (mTracking && mPressed) {
                    for (ButtonListener listener : new ArrayList<ButtonListener>(mListeners)) {
                        listener.onDrag(this, x, y);
                    }
                    if (isDraggedOut(x, y)) {
                        release(x, y);
                    }
                }
                break;
            case TYPE_END:
                if (mTracking) {
                    mTracking = false;
                    if (mPressed) {
                        click(x, y);
                    }
                }
                break;
            default:
                if (mTracking) {
                    mTracking = false;
                    release(x, y);
                }
                break;
        }
        mSourceEvent = null;
        return (wasTracking || mTracking) && mConsumeTouchEvents;
    }

    @Override
    public boolean onHover(int type, boolean inside, float x, float y, MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        mSourceEvent = event;
        if (type != TYPE_END && contains(x, y)) {
            hoverEnter();
        } else {
            hoverExit();
        }
        mSourceEvent = null;
        return mHovered && mConsumeTouchEvents;
    }

    private boolean isDraggedOut(float x, float y) {
        if (mReleaseOnDrag == ImageButton.RELEASE_OUTSIDE_BUTTON) {
            return !contains(x, y);
        } else if (mReleaseOnDrag == ImageButton.RELEASE_OUTSIDE_TOUCH_SLOP) {
            return Math.hypot(x - mPressX, y - mPressY) > mTouchSlop;
        }
        return false;
    }

    private float toPixels(float dp) {
        assertContext();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mScene.getContext().getResources().getDisplayMetrics());
    }
}
