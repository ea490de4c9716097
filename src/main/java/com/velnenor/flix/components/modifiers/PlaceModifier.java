package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * A {@link ComponentModifier} that places its component relative to a target component
 * and updates the placement when the target's size changes.
 *
 * <p>
 * The alignment is done by aligning a point of this component against a point or edge
 * of the target component.
 * </p>
 */
public class PlaceModifier extends ComponentModifier {

    /** Marker value meaning that no point of this component is set. */
    protected static final float PIVOT_POINT = Float.NEGATIVE_INFINITY;

    /** The point of my component to be aligned (fixed point or pivot point). */
    private float mMyPointX;

    /** The point of my component to be aligned (fixed point or pivot point). */
    private float mMyPointY;

    /** The edge of my component to be aligned (fixed point). */
    private int mMyEdge;

    /** The point of the other component to be aligned (fixed point). */
    private float mAgainstPointX;

    /** The point of the other component to be aligned (fixed point). */
    private float mAgainstPointY;

    /** The edge of the other component to be aligned with (fixed point). */
    private int mAgainstEdge;

    /** The extra offset of position in x-direction. */
    private float mOffsetX;

    /** The extra offset of position in y-direction. */
    private float mOffsetY;

    /** The bounds changed listener. */
    protected ComponentListeners.BoundsChangeListener mBoundsChangeListener;

    /**
     * Constructor.
     */
    public PlaceModifier() {
        this(null);
    }

    /**
     * Constructor.
     *
     * @param target the target component
     */
    public PlaceModifier(Component target) {
        super(target);
        // By default this component is centered on the target.
        place(0.5f, 0.5f, 0.5f, 0.5f);
        // The listener is attached to the target. The component passed in is therefore the target,
        // and this component is re-placed whenever the target's size changes.
        mBoundsChangeListener = new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                apply(component, width, height);
            }
        };
    }

    /**
     * Place this component against the target component using ratio points.
     * The {@code againstPointX} and {@code againstPointY} refers to a point of the target component, for example
     * (0.5f, 0.5f) refers to the center point of the component. This point will be aligned against this component
     * position.
     *
     * @param againstPointX where this component will be placed relative to the target component,
     *                      as a ratio of the target component width.
     * @param againstPointY where this component will be placed relative to the target component,
     *                      as a ratio of the target component height.
     */
    public void place(float againstPointX, float againstPointY) {
        // NEGATIVE_INFINITY marks that no point of this component is set, so apply uses the plain
        // setPosition.
        place(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, 0,
                againstPointX, againstPointY, 0);
    }

    /**
     * Place this component against the target component using an edge of the target for alignment.
     * The resulting point will be aligned against this component position.
     *
     * @param againstPointX the x-point of the target component, as a ratio of its width
     * @param againstPointY the y-point of the target component, as a ratio of its height
     * @param againstEdge the edge of the target component to use for the against point
     */
    public void place(float againstPointX, float againstPointY, int againstEdge) {
        place(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, 0,
                againstPointX, againstPointY, againstEdge);
    }

    /**
     * Place this component against the target component using ratio points.
     * The {@code myPointX} and {@code myPointY} refers to a point of this component (the placing component),
     * for example (0.5f, 0.5f) refers to the center point of the component. This point will be aligned against
     * the other component against point.
     * <p>
     * The {@code againstPointX} and {@code againstPointY} refers to a point of the target component, for example
     * (0.5f, 0.5f) refers to the center point of the component.
     * </p>
     * Example: setting both to (0.5f, 0.5f) would center the two components.
     *
     * @param myPointX refers to a ratio point of this component, as a ratio of this component's width.
     * @param myPointY refers to a ratio point of this component, as a ratio of this component's height.
     * @param againstPointX where this component's point will be placed relative to the target component,
     *                      as a ratio of the target component width.
     * @param againstPointY where this component's point will be placed relative to the target component,
     *                      as a ratio of the target component height.
     */
    public void place(float myPointX, float myPointY, float againstPointX, float againstPointY) {
        place(myPointX, myPointY, 0, againstPointX, againstPointY, 0);
    }

    /**
     * Place this component against the target component using a combination of ratio points and
     * edges.
     *
     * @param myPointX the point of this component to match on
     * @param myPointY the point of this component to match on
     * @param myEdge the edge of this component used for the match
     * @param againstPointX matching x-position, see {@link #place(float, float, float, float)}
     * @param againstPointY matching y-position, see {@link #place(float, float, float, float)}
     * @param againstEdge matching edge on other component, see {@link #place(float, float, int)}
     */
    public void place(float myPointX, float myPointY, int myEdge,
                      float againstPointX, float againstPointY, int againstEdge) {
        // This only stores the placement. Nothing moves until apply is called or the target
        // changes size.
        mMyPointX = myPointX;
        mMyPointY = myPointY;
        mMyEdge = myEdge;
        mAgainstPointX = againstPointX;
        mAgainstPointY = againstPointY;
        mAgainstEdge = againstEdge;
    }

    /**
     * Set extra offset of position, applies to position in x- and y-direction.
     *
     * @param offsetX offset added to new x-position
     * @param offsetY offset added to new y-position
     */
    public void setPositionOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    @Override
    protected void onAddedTo(Component newComponent) {
        // The listener goes on the target, not on the modified component, so a target must be set
        // before this modifier is added.
        getTarget().getListeners().addBoundsChangeListener(mBoundsChangeListener);
    }

    @Override
    protected void onRemovedFrom(Component oldComponent) {
        getTarget().getListeners().removeBoundsChangeListener(mBoundsChangeListener);
    }

    /**
     * Applies the placement immediately.
     */
    public void apply() {
        // The listener fires only on a size change, so call this to place the component right
        // away, for example just after adding the modifier.
        Component target = getTarget();
        apply(target, target.getWidth(), target.getHeight());
    }

    /**
     * Applies the placement.
     *
     * @param target the target component
     * @param width  the width of the target component
     * @param height the height of the target component
     */
    protected void apply(Component target, float width, float height) {
        // The same edge value is used for both axes.
        float otherX = target.getPointX(mAgainstPointX, mAgainstEdge);
        float otherY = target.getPointY(mAgainstPointY, mAgainstEdge);

        // Only the exact marker value skips the own-point alignment. Any other value, including 0,
        // aligns that point of this component.
        if (mMyPointX == Float.NEGATIVE_INFINITY) {
            getComponent().setPosition(mOffsetX + otherX, mOffsetY + otherY);
        } else {
            // The offsets are added to the target point before positioning, in the same units as
            // the position.
            getComponent().setPosition(mOffsetX + otherX, mOffsetY + otherY, mMyPointX, mMyPointY, mMyEdge);
        }
    }
}
