package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.velnenor.flix.util.Utils;

/**
 * Creates a component which creates an envelope of a rectangle around another component.
 * Another component can be specified to be used to envelop, which determines the hole.
 * Size of this component determines the outer size, everything out of specified component
 * is filled with a color.
 */
public class EnvelopingRectangle extends Component {
    protected float mRoundedRadiusX;
    protected float mRoundedRadiusY;
    protected RectF mRoundedRect;
    /**
     * onDraw reads this unconditionally, so it must be non-null before this component draws.
     */
    private Component mToEnvelop;

    /**
     * Creates a rectangle shape around another component.
     * Size is set to 0 by default.
     *
     * @param scene Scene.
     * @param toEnvelop Component to be used to envelop.
     */
    public EnvelopingRectangle(Scene scene, Component toEnvelop) {
        this(scene, toEnvelop, 0, 0, 0xFFFFFFFF);
    }

    /**
     * Creates a rectangle shape around another component.
     *
     * @param scene Scene.
     * @param toEnvelop Component to be used to envelop.
     * @param width Initial width.
     * @param height Initial height.
     */
    public EnvelopingRectangle(Scene scene, Component toEnvelop, float width, float height) {
        this(scene, toEnvelop, width, height, 0xFFFFFFFF);
    }

    /**
     * Creates a rectangle shape around a component.
     *
     * @param scene Scene.
     * @param toEnvelop Component to be used to envelop.
     * @param width Initial width.
     * @param height Initial height.
     * @param colorArgb Default color.
     */
    public EnvelopingRectangle(Scene scene, Component toEnvelop,
            float width, float height, int colorArgb) {
        super(scene);
        // Kept before setColor, which writes to mPaint.
        prepareForDrawing();
        setComponentToEnvelop(toEnvelop);
        setSize(width, height);
        setColor(colorArgb);
    }

    /**
     * Changes which component is used as a hole in envelope.
     *
     * @param component Component.
     */
    public void setComponentToEnvelop(Component component) {
        this.mToEnvelop = component;
    }

    /**
     * Sets the color of this envelope rectangle.
     *
     * @param argb Color.
     */
    public void setColor(int argb) {
        mPaint.setColor(argb);
    }

    /**
     * Sets the color of this envelope rectangle.
     *
     * @param rgb
     *            RGB value that will be added with full opacity. For example, Color.YELLOW.
     */
    public void setColorRgb(int rgb) {
        // Forces full opacity: 0x00FF00 becomes 0xFF00FF00.
        mPaint.setColor(0xFF000000 | rgb);
    }

    /**
     * Fills four non-overlapping bands: full-width strips above and below the hole, then left and
     * right pieces limited to the hole's rows. For a 100x100 envelope with a hole spanning x
     * 20..60 and y 30..70, the bands are top y 0..30, bottom y 70..100, left x 0..20 and right x
     * 60..100, both over y 30..70. Both components' positions are assumed to share one coordinate
     * frame.
     */
    @Override
    public void onDraw(Canvas c) {
        // Get coordinates of inner rect relative to local origin.
        float localX = mToEnvelop.getX() + mToEnvelop.getPointX(0)
                - (getX() + getPointX(0));
        float localY = mToEnvelop.getY() + mToEnvelop.getPointY(0)
                - (getY() + getPointY(0));
        float maxX = localX + mToEnvelop.getWidth(),
                maxY = localY + mToEnvelop.getHeight();

        // Clamp the inner rect to the bounds of this component.
        localX = Utils.clamp(localX, 0, mWidth);
        localY = Utils.clamp(localY, 0, mHeight);
        maxX = Utils.clamp(maxX, 0, mWidth);
        maxY = Utils.clamp(maxY, 0, mHeight);

        // Zero-size bands are skipped. A hole wholly outside collapses onto an edge after
        // clamping. For example, a hole to the right clamps localX and maxX to mWidth, so the left
        // piece spans the full width.
        if (localY > 0) {
            c.drawRect(0, 0, mWidth, localY, mPaint);
        }
        if (maxY < mHeight) {
            c.drawRect(0, maxY, mWidth, mHeight, mPaint);
        }
        if (localX > 0) { // section inside
            c.drawRect(0, localY, localX, maxY, mPaint);
        }
        if (maxX < mWidth) { // section inside
            c.drawRect(maxX, localY, mWidth, maxY, mPaint);
        }
    }
}
