package com.velnenor.trackidcommon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that expand or collapse itself depending on text.
 * Shows gradient over last line if collapsed
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    /**
     * View can be collapsed or show all text.
     * Collapsing is only enabled if text is long enough.
     */

    /**
     * Number of lines that the View has to be to allow collapsing.
     */
    private static final int MINIMUM_LINES_TO_COLLAPSE = 5;

    /**
     * Height of collapsed View.
     */
    private int mCollapsedSize = 0;

    /**
     * Height of expanded View.
     */
    private int mFullSize = 0;

    /**
     * Left x-coordinate for start of gradient.
     */
    private int mFadeoutXStart = 0;

    /**
     * Right x-coordinate for end of gradient.
     */
    private int mFadeoutXEnd = 0;

    /**
     * Y-coordinate for start of gradient.
     */
    private int mFadeoutYPos = 0;

    /**
     * Used for drawing View in collapsed state.
     */
    private Canvas mCanvas;

    /**
     * Gradient.
     * Sets alpha values which decides what is drawn last or not.
     */
    private Paint mPaint;

    /**
     * Used by mCanvas to draw on.
     */
    private Bitmap mBitmap;

    /**
     * True if View is collapsed.
     */
    private boolean mIsCollapsed = true;

    /**
     * True if View is able to collapse.
     * False if text is not long enough to allow collapsing.
     */
    private boolean mCanCollapse = true;

    /**
     * Text view constructor.
     *
     * @param context The context this is created in
     */
    public ExpandableTextView(Context context) {
        super(context);

        init();
    }

    /**
     * Text view constructor.
     *
     * @param context   The context this is created in
     * @param attrs     AttributeSet
     */
    public ExpandableTextView(Context context,
                              AttributeSet attrs) {
        super(context,
                attrs);

        init();
    }

    /**
     * Text view constructor.
     *
     * @param context   The context this is created in
     * @param attrs     AttributeSet
     * @param defStyle  Style
     */
    public ExpandableTextView(Context context,
                              AttributeSet attrs,
                              int defStyle) {
        super(context,
                attrs,
                defStyle);

        init();
    }

    /**
     * Prepare TextView for expand and collapse.
     */
    private void init() {
        /* Needed for view to receive OnClick */
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        /* TextView width */
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        /* TextView height */
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec,
                height | MeasureSpec.UNSPECIFIED);

        /* Full height of TextView */
        mFullSize = getMeasuredHeight();
        /* Height of collapsed TextView */
        int collapsedSize = (getLineHeight() * MINIMUM_LINES_TO_COLLAPSE) + 1;
        /* If full View is smaller than collapsed then no need to collapse */
        if (mFullSize < (getLineHeight() * MINIMUM_LINES_TO_COLLAPSE)) {
            mCanCollapse = false;
            mIsCollapsed = false;
        } else if (!mCanCollapse) {
            mCanCollapse = true;
            mIsCollapsed = true;
        }

        if ((collapsedSize != mCollapsedSize || mBitmap == null || mBitmap.getWidth() != width)
                && (collapsedSize != 0)
                && (canCollapse())) {

            mCollapsedSize = collapsedSize;

            /* Right most x-coordinate of line */
            final float lastLineWidth = getLayout().getLineWidth((MINIMUM_LINES_TO_COLLAPSE - 1));
            /* 10% of view which the gradient will take up */
            final int fadingWidth = (int) (width * 0.1f);

            mFadeoutYPos = mCollapsedSize - getLineHeight();

            mFadeoutXEnd = (int) lastLineWidth;
            mFadeoutXStart = ((int) lastLineWidth) - fadingWidth;

            final LinearGradient lg = new LinearGradient(mFadeoutXStart,
                    mFadeoutYPos,
                    mFadeoutXEnd,
                    mFadeoutYPos,
                    0xff000000,
                    0x00000000,
                    Shader.TileMode.CLAMP);

            mPaint = new Paint();
            mPaint.setShader(lg);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            if (mBitmap != null) {
                mBitmap.recycle();
            }

            /* Create new surface for TextView size */
            mBitmap = Bitmap.createBitmap(width,
                    mCollapsedSize,
                    Bitmap.Config.ARGB_8888);

            mCanvas = new Canvas(mBitmap);
        }

        if (mIsCollapsed) {
            setMeasuredDimension(width,
                    (mCollapsedSize | View.MeasureSpec.EXACTLY));
        } else {
            setMeasuredDimension(width,
                    (mFullSize | View.MeasureSpec.EXACTLY));
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
        } else {
            if (mIsCollapsed) {
                    /* Empty Canvas */
                mCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                    /* Draw TextView on empty Canvas */
                super.onDraw(mCanvas);
                    /* Draw gradient on Canvas */
                mCanvas.drawRect(mFadeoutXStart,
                        mFadeoutYPos,
                        mFadeoutXEnd,
                        mCollapsedSize,
                        mPaint);
                    /* Draw text on top of Canvas */
                canvas.drawBitmap(mBitmap,
                        0,
                        0,
                        null);
            } else {
                super.onDraw(canvas);
            }
        }
    }

    /**
     * Toggle between collapsed view and full view.
     * Always prepare for a layout change and a redraw
     * after toggle is finished.
     */
    public void toggle() {

        if (mCanCollapse) {
            mIsCollapsed = !mIsCollapsed;
            requestLayout();
        }
    }

    /**
     * Check if View is currently collapsed.
     *
     * @return mIsCollapsed boolean
     */
    public final boolean isCollapsed() {
        return mIsCollapsed;
    }

    /**
     * Check if view is able to collapse or not.
     *
     * @return mCanCollapse boolean
     */
    public final boolean canCollapse() {
        return mCanCollapse;
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setWillNotDraw(false);
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        setWillNotDraw(true);

        mCanvas = null;

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mPaint != null) {
            mPaint.setShader(null);
            mPaint = null;
        }

        super.onDetachedFromWindow();
    }
}
