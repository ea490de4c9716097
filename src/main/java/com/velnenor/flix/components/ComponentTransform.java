package com.velnenor.flix.components;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Transform calculations for components.
 */
public final class ComponentTransform {

    private ComponentTransform() {
    }

    /**
     * Calculates the rectangle that the component (without padding) covers in the scene view.
     *
     * @param component the component
     * @return a new rectangle with the bounds
     * @see #calculateComponentBoundingRectOnScreen(Component, RectF)
     */
    public static RectF calculateComponentBoundingRectOnScreen(Component component) {
        return calculateComponentBoundingRectOnScreen(component, new RectF());
    }

    /**
     * Calculates the rectangle that the component (without padding) covers in the scene view. A
     * component that keeps its transform matrix and has been drawn is mapped through that matrix,
     * which holds every transform it was drawn with. Otherwise the translations of the component
     * and its ancestors are used, with the component's own scaling around its pivot point.
     *
     * @param component the component
     * @param outRect the rectangle to write the bounds into
     * @return outRect
     */
    public static RectF calculateComponentBoundingRectOnScreen(Component component, RectF outRect) {
        final float width = component.getWidth(Component.EDGE_OWN);
        final float height = component.getHeight(Component.EDGE_OWN);
        final Matrix matrix = component.getTransformMatrix();
        if (matrix != null) {
            // The matrix maps the content box, whose top-left is the origin while drawing.
            outRect.set(0f, 0f, width, height);
            matrix.mapRect(outRect);
        } else {
            final float pivotX = component.getWorldX();
            final float pivotY = component.getWorldY();
            final float left = component.getPointX(0f, Component.EDGE_OWN) * component.getScalingX();
            final float top = component.getPointY(0f, Component.EDGE_OWN) * component.getScalingY();
            outRect.set(pivotX + left, pivotY + top,
                    pivotX + left + width * component.getScalingX(),
                    pivotY + top + height * component.getScalingY());
            outRect.sort();
        }
        return outRect;
    }
}
