package com.velnenor.flix.util;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Detects touch gestures such as {@link GestureListener#onClick(float, float, MotionEvent) click},
 * {@link GestureListener#onDrag(float, float, float, float, MotionEvent) drag} and
 * {@link GestureListener#onLongPress(float, float, MotionEvent) long press}.
 * <p/>
 * Create one {@link GestureDetector} instance for each recognizer and attach it to a view.
 * Forward the touch events by calling {@link #onTouchEvent(MotionEvent)} with the view's event stream.
 * <pre>
 *
 * GestureDetector mDetector = new GestureDetector(getContext());
 * mDetector.addGestureListener(...); // For controlling the user interface.
 *
 * &#64;Override
 * public boolean onTouchEvent(MotionEvent event) {
 *     return mDetector.onTouchEvent(event);
 * }
 *
 * </pre>
 */
public class GestureDetector {

    // Returned by MotionEvent#findPointerIndex when the pointer is not found.
    protected static final int ILLEGAL_POINTER_INDEX_VALUE = -1;

    // Long press delay meaning the system long press timeout is used.
    public static final int DEFAULT_LONG_PRESS_DELAY = -1;

    /**
     * Implement this interface to get notified of gestures
     * detected by an instance of {@link GestureDetector}.
     */
    public interface GestureListener {
        /**
         * Fires when the screen is touched with a single pointer.
         * @param x where this gesture occurred relative to the local {@link View}
         * @param y where this gesture occurred relative to the local {@link View}
         * @param sourceEvent the originating {@link MotionEvent}.
         */
        void onPress(float x, float y, MotionEvent sourceEvent);

        /**
         * Fires when the screen is single-clicked. This event corresponds to a simple tap.
         * @param x where this gesture occurred relative to the local {@link View}
         * @param y where this gesture occurred relative to the local {@link View}
         * @param sourceEvent the originating {@link MotionEvent}.
         */
        void onClick(float x, float y, MotionEvent sourceEvent);

        /**
         * Fires when a pointer is released while other pointers remain on the screen.
         * @param x where the released pointer was relative to the local {@link View}
         * @param y where the released pointer was relative to the local {@link View}
         * @param sourceEvent the originating {@link MotionEvent}.
         */
        void onSecondaryClick(float x, float y, MotionEvent sourceEvent);

        /**
         * Fires when a single pointer has long pressed the screen.
         * @param x where this gesture occurred relative to the local {@link View}
         * @param y where this gesture occurred relative to the local {@link View}
         * @param sourceEvent the originating {@link MotionEvent}.
         * @return true if the long press is consumed, which suppresses a following click or drag
         */
        boolean onLongPress(float x, float y, MotionEvent sourceEvent);

        /**
         * Fires when a single pointer has moved beyond the touch slop and started dragging.
         * @param horizontal how much the dragging pointer has move on x-axis since original press
         * @param vertical how much the dragging pointer has move on y-axis since original press
         */
        void onDraggingStarted(float horizontal, float vertical);

        /**
         * Fires when a single pointer is dragged on the screen.
         * @param x where this gesture occurred relative to the local {@link View} of the dragging
         *          finger
         * @param y where this gesture occurred relative to the local {@link View} of the dragging
         *          finger
         * @param dx how much it has move on x-axis since last frame
         * @param dy how much it has move on y-axis since last frame
         * @param sourceEvent the originating {@link MotionEvent}.
         */
        void onDrag(float x, float y, float dx, float dy, MotionEvent sourceEvent);

        /**
         * Fires when a dragging pointer is released with {@link MotionEvent#ACTION_UP}.
         * @param x where this gesture occurred relative to the local {@link View}
         * @param y where this gesture occurred relative to the local {@link View}
         * @param vx the cursor speed in pixels per second on the {@code x}-axis.
         * @param vy the cursor speed in pixels per second on the {@code y}-axis.
         * @param sourceEvent the originating {@link MotionEvent}.
         */
        void onSwipe(float x, float y, float vx, float vy, MotionEvent sourceEvent);

        /**
         * Fires when the tracked pointer has been released.
         */
        void onReleased();
    }

    /**
     * Helper implementation of {@link GestureListener} that does nothing.
     * Subclass it and override the interesting gesture events.
     */
    public static class GestureAdapter implements GestureListener {

        @Override
        public void onPress(float x, float y, MotionEvent sourceEvent) {
        }

        @Override
        public void onDraggingStarted(float horizontal, float vertical) {
        }

        @Override
        public void onDrag(float x, float y, float dx, float dy, MotionEvent sourceEvent) {
        }

        @Override
        public void onSwipe(float x, float y, float vx, float vy, MotionEvent sourceEvent) {
        }

        @Override
        public void onClick(float x, float y, MotionEvent sourceEvent) {
        }

        @Override
        public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
            return false;
        }

        @Override
        public void onSecondaryClick(float x, float y, MotionEvent sourceEvent) {
        }

        @Override
        public void onReleased() {
        }
    }

    /**
     * Holds the different touch states.
     */
    protected enum TouchState {
        /** No pointers are down. */
        RESTING,

        /** A pointer is down and no other gesture has been recognized yet. */
        PRESSED,

        /**
         * Entered from PRESSED when
         * {@link GestureListener#onLongPress(float, float, MotionEvent)} returns true.
         * No click, drag or swipe follows when the pointer is moved or released.
         */
        LONG_PRESSED,
        /**
         * The pointer has moved beyond the touch slop and dragging is enabled on
         * the axis of movement. All following {@link MotionEvent#ACTION_MOVE}
         * events will call {@link GestureListener#onDrag(float, float, float, float, MotionEvent)}.
         */
        DRAGGING,

        /**
         * The pointer has moved beyond the touch slop but not along an enabled axis.
         * The long press is cancelled; dragging may still start on later moves.
         */
        DISABLED_DRAG,
        /**
         * The pointer has moved beyond the {@link GestureDetector#mDragSlop drag slop}
         * along an axis with dragging disabled. Further
         * {@link MotionEvent#ACTION_MOVE} events will have no effect.
         */
        DISABLED_DRAG_OUTSIDE_THRESHOLD
    }

    /**
     * Helper class to handle long press.
     */
    protected final class LongPressRunnable implements Runnable {
        private MotionEvent mEvent;

        /**
         * Set the {@link MotionEvent} to be used.
         *
         * @param event the event
         */
        public void setEvent(MotionEvent event) {
            mEvent = event;
        }

        @Override
        public void run() {
            // This runs later on the handler thread. Only a still-pressed pointer gets a long
            // press, so a release, drag or cancel in the meantime makes it a no-op.
            if (mState == TouchState.PRESSED) {
                int nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    // Every listener is called even after one consumes the press. Any true result
                    // moves the state to LONG_PRESSED.
                    if (mGestureListeners.get(i).onLongPress(mPressX, mPressY, mEvent)) {
                        mState = TouchState.LONG_PRESSED;
                    }
                }
                // Drops the event reference once the long press has fired.
                setEvent(null);
            }
        }
    }

    protected ArrayList<GestureListener> mGestureListeners;
    protected Handler mHandler;
    protected LongPressRunnable mLongPressRunnable;

    // Positions of the press and of the last touch event.
    protected float mPressX;
    protected float mPressY;
    protected float mLastX;
    protected float mLastY;

    protected long mLongPressDelay;

    protected boolean mLongPressEnabled;

    protected VelocityTracker mVelocityTracker;
    protected TouchState mState;
    protected int mTouchSlopSq;
    protected int mDragSlop;
    protected boolean mHorizontalDraggingEnabled;
    protected boolean mVerticalDraggingEnabled;

    /** Pointer id for keeping track of the current pointer. */
    protected int mPointerId;

    /** If the a valid {@link MotionEvent#getPointerId(int)} of current pointer is set or not. */
    protected boolean mIsPointerIdInitialized;

    /**
     * Create a new pre-configured instance.
     */
    public GestureDetector(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        int touchSlop = config.getScaledTouchSlop();
        // DEFAULT_LONG_PRESS_DELAY makes presses use the system long press timeout.
        init(touchSlop, DEFAULT_LONG_PRESS_DELAY);
    }

    /**
     * Create a new instance with specified start touch slop and delay for {@link GestureListener#onLongPress(float, float, MotionEvent)}.
     */
    public GestureDetector(int touchSlop, long longPressDelay) {
        init(touchSlop, longPressDelay);
    }

    private void init(int touchSlop, long longPressDelay) {
        mLongPressRunnable = new LongPressRunnable();
        mGestureListeners = new ArrayList<GestureDetector.GestureListener>();
        setTouchSlop(touchSlop);
        // The drag slop defaults to six touch slops: 8 px gives 48 px.
        setDragSlop(touchSlop * 6);
        mLongPressDelay = longPressDelay;
        mLongPressEnabled = false;
        mHorizontalDraggingEnabled = true;
        mVerticalDraggingEnabled = true;
        mState = TouchState.RESTING;
        // The no-argument Handler binds to the constructing thread's Looper. That thread must have
        // one, and long presses are delivered on it.
        mHandler = new Handler();
    }

    /**
     * Registers a listener.
     *
     * @param listener the listener
     * @see GestureListener
     */
    public void addGestureListener(GestureListener listener) {
        mGestureListeners.add(listener);
    }

    /**
     * Removes a previously registered listener if present.
     * @param listener the listener to remove
     */
    public void removeGestureListener(GestureListener listener) {
        mGestureListeners.remove(listener);
    }

    public void clearGestureListeners() {
        mGestureListeners.clear();
    }

    /**
     * Sets the distance required before a drag event starts.
     * @param pixels the distance required
     */
    public void setTouchSlop(int pixels) {
        // Stored squared so it can be compared with squared distances without a square root: 8 px
        // is stored as 64.
        mTouchSlopSq = pixels * pixels;
    }

    public int getTouchSlop() {
        // Rounding recovers the set value, since the square is exact for ints.
        return (int) Math.round(Math.sqrt(mTouchSlopSq));
    }

    public void setDragSlop(int pixels) {
        mDragSlop = pixels;
    }

    public int getDragSlop() {
        return mDragSlop;
    }

    /**
     * Disables/enables the horizontal dragging of this detector.
     *
     * @param enabled true to enable dragging, false to disable
     */
    public void setHorizontalDraggingEnabled(boolean enabled) {
        mHorizontalDraggingEnabled = enabled;
    }

    /**
     * Disables/enables the vertical dragging of this detector.
     *
     * @param enabled true to enable dragging, false to disable
     */
    public void setVerticalDraggingEnabled(boolean enabled) {
        mVerticalDraggingEnabled = enabled;
    }

    /**
     * Disables/enables long pressing of this detector.
     *
     * @param enabled true to enable long presses, false to disable
     */
    public void setLongPressEnabled(boolean enabled) {
        mLongPressEnabled = enabled;
    }

    /**
     * Cancels a pending long press event if any.
     */
    public void cancelLongPress() {
        mLongPressRunnable.setEvent(null);
        mHandler.removeCallbacks(mLongPressRunnable);
    }

    /**
     * Releases touch and notifies {@link GestureListener#onReleased()} if state is different from resting.
     */
    public void releaseTouch() {
        if (mState != TouchState.RESTING) {
            // The touch is ended before onReleased, so listeners already see isTouching() as
            // false.
            handleTouchEnd();
            int nbrGestureListeners = mGestureListeners.size();
            for (int i = 0; i < nbrGestureListeners; i++) {
                mGestureListeners.get(i).onReleased();
            }
        }
    }

    /**
     * Cancels touch without notifying {@link GestureListener}s.
     */
    public void cancelTouch() {
        if (mState != TouchState.RESTING) {
            handleTouchEnd();
        }
    }

    /**
     * Reset the velocity tracker, which is used to compute speed
     * when a drag is released.
     */
    public void resetVelocity() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
        }
    }

    /**
     * Checks if the view is being touched.
     * @return whether or not the user is touching the screen
     */
    public boolean isTouching() {
        return mState != TouchState.RESTING;
    }

    /**
     * Checks if a touch event started as a drag event.
     * @return {@code true} if touch was moved such that a drag event started
     */
    public boolean isDragging() {
        return mState == TouchState.DRAGGING;
    }

    /**
     * Gets the x of the last {@link android.view.MotionEvent#ACTION_DOWN pressed event}.
     */
    public float getPressX() {
        return mPressX;
    }

    /**
     * Gets the y of the last {@link android.view.MotionEvent#ACTION_DOWN pressed event}.
     */
    public float getPressY() {
        return mPressY;
    }

    /**
     * Gets the last event x value.
     */
    public float getLastX() {
        return mLastX;
    }

    /**
     * Gets the last event y value.
     */
    public float getLastY() {
        return mLastY;
    }

    /**
     * Handles touch event and invokes {@link GestureListener listeners}.
     *
     * @param event the event
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            // The masked action strips the pointer index bits, so POINTER_DOWN and POINTER_UP
            // match whichever pointer caused them.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture always starts by tracking the first pointer.
                    handleTouchDown(event, event.getPointerId(0));
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(event);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    /*
                     * Do nothing, this is dealt with at pointer up so we don't
                     * trigger swipes on new pointers.
                     */
                    break;

                case MotionEvent.ACTION_UP:
                    handleTouchUp(event);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    handleTouchPointerUp(event);
                    break;

                case MotionEvent.ACTION_CANCEL:
                // CANCEL and any unlisted action end the touch without calling onReleased.
                default:
                    handleTouchEnd();
            }
        }
        // Always returning true keeps the view receiving the stream. A false result on ACTION_DOWN
        // would stop later MOVE and UP events from arriving.
        return true;
    }

    protected void handleTouchDown(MotionEvent event, int id) {
        int actionIndex = event.findPointerIndex(id);
        // If the id is missing from the event, nothing changes, including the state.
        if (actionIndex != ILLEGAL_POINTER_INDEX_VALUE) {
            // Each press gets its own tracker, which handleTouchEnd recycles.
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(event);

            float x = event.getX(actionIndex);
            float y = event.getY(actionIndex);
            mPointerId = id;
            mIsPointerIdInitialized = true;
            mPressX = x;
            mPressY = y;
            mLastX = x;
            mLastY = y;
            mState = TouchState.PRESSED;
            int nbrGestureListeners = mGestureListeners.size();
            for (int i = 0; i < nbrGestureListeners; i++) {
                mGestureListeners.get(i).onPress(x, y, event);
            }

            mLongPressRunnable.setEvent(event);
            // A pending long press is cancelled by handleTouchEnd or when movement passes the
            // slop.
            long longPressTimeout = mLongPressDelay != DEFAULT_LONG_PRESS_DELAY ? mLongPressDelay : ViewConfiguration.getLongPressTimeout();
            if (mLongPressEnabled) {
                mHandler.postDelayed(mLongPressRunnable, longPressTimeout);
            }
        }
    }

    protected void handleTouchMove(MotionEvent event) {
        if (mState != TouchState.RESTING) {
            mVelocityTracker.addMovement(event);

            // The tracked pointer is found by id because pointer indexes shift when other pointers
            // lift.
            int actionIndex = event.findPointerIndex(mPointerId);
            if (actionIndex != ILLEGAL_POINTER_INDEX_VALUE) {
                float x = event.getX(actionIndex);
                float y = event.getY(actionIndex);
                // The previous position is kept so onDrag gets the change since the last event.
                float oldX = mLastX;
                float oldY = mLastY;
                mLastX = x;
                mLastY = y;

                // DISABLED_DRAG is checked again, so a drag can still start once movement turns
                // toward an enabled axis.
                if (mState == TouchState.PRESSED || mState == TouchState.DISABLED_DRAG) {
                    startDragIfNeeded(x, y);
                }

                // The move that starts a drag also delivers its first onDrag.
                if (mState == TouchState.DRAGGING) {
                    float dx = x - oldX;
                    float dy = y - oldY;

                    int nbrGestureListeners = mGestureListeners.size();
                    for (int i = 0; i < nbrGestureListeners; i++) {
                        mGestureListeners.get(i).onDrag(x, y, dx, dy, event);
                    }
                }
            }
        }
    }

    protected void handleTouchUp(MotionEvent event) {
        if (mState != TouchState.RESTING) {
            // getX() reads index 0, which is the only pointer left on ACTION_UP.
            float x = event.getX();
            float y = event.getY();
            mLastX = x;
            mLastY = y;
            if (mState == TouchState.DRAGGING) {
                mVelocityTracker.addMovement(event);
                // Units of 1000 give velocities in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                float vy = mVelocityTracker.getYVelocity();
                int nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    mGestureListeners.get(i).onSwipe(x, y, vx, vy, event);
                }
            }
            else if (mState == TouchState.PRESSED) {
                int nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    mGestureListeners.get(i).onClick(mPressX, mPressY, event);
                }
            }
            // The touch is ended before onReleased, as in releaseTouch.
            handleTouchEnd();
            int nbrGestureListeners = mGestureListeners.size();
            for (int i = 0; i < nbrGestureListeners; i++) {
                mGestureListeners.get(i).onReleased();
            }
        }
    }

    protected void handleTouchPointerUp(MotionEvent event) {
        if (mState != TouchState.RESTING) {
            // The action index identifies the pointer being lifted.
            final int pointerIdIndex = event.getActionIndex();
            int nbrGestureListeners = mGestureListeners.size();
            for (int i = 0; i < nbrGestureListeners; i++) {
                // The coordinates are truncated to whole pixels before being passed on as floats.
                mGestureListeners.get(i).onSecondaryClick((int) event.getX(pointerIdIndex), (int) event.getY(pointerIdIndex), event);
            }

            // If the tracked pointer was lifted, end the touch and continue
            // tracking with another pointer as a new press.
            int pointerId = event.getPointerId(pointerIdIndex);
            if (mIsPointerIdInitialized && pointerId == mPointerId) {
                // ACTION_POINTER_UP always has at least two pointers, so the other of index 0 and
                // 1 exists.
                int newPointerIndex = pointerIdIndex == 0 ? 1 : 0;
                int newPointerId = event.getPointerId(newPointerIndex);
                handleTouchEnd();

                nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    mGestureListeners.get(i).onReleased();
                }

                // The remaining pointer starts a new press here: onPress fires again and the press
                // position moves to it. A later drag or swipe is measured from there rather than
                // jumping.
                handleTouchDown(event, newPointerId);
            }
        }
    }

    protected void handleTouchEnd() {
        // The guard makes repeated calls harmless once resting.
        if (mState != TouchState.RESTING) {
            cancelLongPress();
            if (null != mVelocityTracker) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            mState = TouchState.RESTING;
            mIsPointerIdInitialized = false;
        }
    }

    protected void startDragIfNeeded(float x, float y) {
        // Offsets are truncated to int before squaring. With a 5 px slop, a move of (3.7, 4.9)
        // counts as (3, 4), giving 25, which does not exceed 25.
        int dx = (int) (x - mPressX);
        int dy = (int) (y - mPressY);
        int dx2 = dx * dx;
        int dy2 = dy * dy;
        int distance = dx2 + dy2;
        // The comparison is strict, so movement exactly at the slop does not start anything.
        if (distance > mTouchSlopSq) {
            // Start drag if user is moving finger with dragging enabled.
            if (mHorizontalDraggingEnabled && mVerticalDraggingEnabled) {
                mState = TouchState.DRAGGING;
            }
            else if (mHorizontalDraggingEnabled && dx2 > dy2) {
                mState = TouchState.DRAGGING;
            }
            else if (mVerticalDraggingEnabled && dy2 > dx2) {
                mState = TouchState.DRAGGING;
            }

            if (mState == TouchState.DRAGGING) {
                int nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    // These are the truncated int offsets from the press point, not from the last
                    // event.
                    mGestureListeners.get(i).onDraggingStarted(dx, dy);
                }
            }
            // Moved beyond the drag slop along an axis with dragging disabled.
            else if (!mHorizontalDraggingEnabled && Math.abs(dx) > mDragSlop) {
                mState = TouchState.DISABLED_DRAG_OUTSIDE_THRESHOLD;
            }
            else if (!mVerticalDraggingEnabled && Math.abs(dy) > mDragSlop) {
                mState = TouchState.DISABLED_DRAG_OUTSIDE_THRESHOLD;
            }
            else if (mState == TouchState.PRESSED) {
                cancelLongPress();
                mState = TouchState.DISABLED_DRAG;
            }
        }
    }
}
