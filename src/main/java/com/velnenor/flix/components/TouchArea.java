package com.velnenor.flix.components;

import android.view.MotionEvent;

/**
 * An invisible rectangular component that receives the scene's touch and hover events and hands
 * them to {@link #onTouch(int, boolean, float, float, MotionEvent)} and
 * {@link #onHover(int, boolean, float, float, MotionEvent)} in its own coordinates, where (0, 0)
 * is its top-left corner.
 */
public class TouchArea extends Component implements Scene.Touchable {

    /**
     * Types of touch and hover events. A gesture starts with {@link #TYPE_START}, moves with
     * {@link #TYPE_MOVE} and ends with {@link #TYPE_END} or {@link #TYPE_CANCEL}.
     */
    public static final int TYPE_MOVE = 0;
    public static final int TYPE_START = 1;
    public static final int TYPE_END = 2;
    public static final int TYPE_CANCEL = 3;

    /**
     * True while a gesture that started inside this area goes on.
     */
    private boolean mTouchStartedInside;

    public TouchArea(Scene scene) {
        super(scene);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float x = ev.getX() - getScreenLeft();
        final float y = ev.getY() - getScreenTop();
        final int type;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                type = TYPE_START;
                mTouchStartedInside = contains(x, y);
                break;
            case MotionEvent.ACTION_UP:
                type = TYPE_END;
                break;
            case MotionEvent.ACTION_CANCEL:
                type = TYPE_CANCEL;
                break;
            default:
                type = TYPE_MOVE;
                break;
        }
        // A gesture that started inside stays inside until it ends, wherever the pointer goes.
        final boolean inside = mTouchStartedInside;
        if (type == TYPE_END || type == TYPE_CANCEL) {
            mTouchStartedInside = false;
        }
        return onTouch(type, inside, x, y, ev);
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        final float x = ev.getX() - getScreenLeft();
        final float y = ev.getY() - getScreenTop();
        final int type;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                type = TYPE_START;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                type = TYPE_END;
                break;
            default:
                type = TYPE_MOVE;
                break;
        }
        return onHover(type, contains(x, y), x, y, ev);
    }

    /**
     * Called for each touch event the scene dispatches to this area.
     *
     * @param type one of the TYPE_ constants
     * @param inside true if the gesture started inside this area
     * @param x the x position relative to the left edge of this area
     * @param y the y position relative to the top edge of this area
     * @param event the original event, in scene view coordinates
     * @return true to consume the event
     */
    public boolean onTouch(int type, boolean inside, float x, float y, MotionEvent event) {
        return false;
    }

    /**
     * Called for each hover event the scene dispatches to this area.
     *
     * @param type one of the TYPE_ constants
     * @param inside true if the pointer is inside this area
     * @param x the x position relative to the left edge of this area
     * @param y the y position relative to the top edge of this area
     * @param event the original event, in scene view coordinates
     * @return true to consume the event
     */
    public boolean onHover(int type, boolean inside, float x, float y, MotionEvent event) {
        return false;
    }

    /**
     * Whether a point in this area's coordinates lies inside it.
     */
    protected boolean contains(float x, float y) {
        return x >= 0 && y >= 0 && x < mWidth && y < mHeight;
    }

    /**
     * The left edge of this area in scene view coordinates.
     */
    protected float getScreenLeft() {
        return getWorldX() + getPointX(0f, EDGE_OWN);
    }

    /**
     * The top edge of this area in scene view coordinates.
     */
    protected float getScreenTop() {
        return getWorldY() + getPointY(0f, EDGE_OWN);
    }
}
