/*
 * Draws a ring split into a night arc and a day arc around a centered phone picture, with a
 * percentage label joined to each arc by a two-segment line. setNightRotate stores the night
 * percentage, derives the day share as its complement and asks for a redraw. onMeasure sizes the
 * ring and lays out the two image views, and onDraw relies on that layout. onDraw draws the
 * images, picks where the night arc starts from the two shares, draws both arcs, then places each
 * label at the middle of its arc through drawLinesAndText.
 */
package com.velnenor.acr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.trackidcommon.util.Log;

/**
Day and Night View to show the scores around the Phone layout
 
 <pre>
                /-
              /-----        Night Score--
             |-------                     -
            |---------                      -
           |-----------                       -
          /-------------                       -
         /---------------                       -
        |-----------------                        -
       |     ---------     |                        -
       |    | Phone   |    |                        |
       |    |   View  |    |                        |
        |    ----------    |                       -
         \-----------------                       -
          \---------------                       -
           \-------------                       -
            \-----------                       -
              \---------                      -
                \--------                 -
                     --          Day Score--
 
 </pre>
 
 Night is drawn with the profile_day_night_scrollbar_fg color, day with profile_day_night_scrollbar_bg.
 */
public class NightAndDayView extends View {
    private static final String TAG = NightAndDayView.class.getSimpleName();

    private Context mContext;
    private ImageView mCenterImage;
    /**
     * Night share in percent. Together with the day share below it, the two add up to 100 (60 and
     * 40 by default).
     */
    private int mNightRotate = 60;
    private int mDayRotate = 100 - mNightRotate;
    /**
     * Replaced by a freshly inflated label on each drawLinesAndText call.
     */
    private TextView mText;
    private ImageView mCenterBackground;
    /**
     * Side of the square that bounds the arcs. It starts at 1 and is set to 40% of the smaller
     * view side in onMeasure.
     */
    private int mRadius = 1;
    private Paint mPaint;
    private Paint mTextPaint;

    public NightAndDayView(Context context) {
        this(context, null);
    }

    public NightAndDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "onCreate");
        mContext = context;


        mCenterImage = new ImageView(getContext());
        mCenterImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCenterImage.setImageResource(R.drawable.profile_day_night_phone);

        mCenterBackground = new ImageView(getContext());
        mCenterBackground.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCenterBackground.setImageResource(R.drawable.profile_day_night_circle);

        //Paint for arc
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        //Paint for lines and text
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);

        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTextSize(28);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = width < height ? width : height;
        // For example, a 500 x 600 spec gives 500, then a radius of 200 and an arc stroke of 30.
        mRadius = (int) (measuredWidth * 0.4f); // 40%

        int arcWidth = (int) (mRadius * 0.15f);
        mPaint.setStrokeWidth(arcWidth);


        // The images are measured at their natural size and laid out at the origin, so their
        // getWidth and getHeight are set before drawCenterImage centers them.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCenterImage.measure(unspecified, unspecified);
        mCenterImage.layout(0, 0, mCenterImage.getMeasuredWidth(),
            mCenterImage.getMeasuredHeight());

        mCenterBackground.measure(unspecified, unspecified);
        mCenterBackground.layout(0, 0, mCenterBackground.getMeasuredWidth(),
            mCenterBackground.getMeasuredHeight());

        // Must call this method, or an Exception will be triggered.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Percent becomes degrees with integer division: 60 gives 216 and 40 gives 144.
        int nightAngle = mNightRotate * 360 / 100;
        int dayAngle = mDayRotate * 360 / 100;
        drawCenterImage(canvas);
        // This offset centers the mRadius-wide arc square in the view.
        int x = (getWidth() - mRadius) / 2;
        int y = (getHeight() - mRadius) / 2;


        int saveCount = canvas.save();
        canvas.translate(x, y);

        // Rect
        RectF arcRect = new RectF(0, 0, mRadius, mRadius);


        int startAngle = 0;
        int startAngleForText = nightAngle / 2;

        // Night arc is drawn first, the day arc continues where the night arc ends

        if (mDayRotate > 25 && mNightRotate > 25) {
            if (mNightRotate < mDayRotate) {
                startAngle = 90;
                startAngleForText = 90 + startAngleForText;
            } else {
                startAngle = 0;
            }
        } else {
            // When one share is 25% or less, the start is chosen so the night arc's middle falls
            // at 180 (left), and the label goes there. Night 10 gives a start of 180 - 18 = 162,
            // so the arc runs 162..198. Night 90 gives a start of 36 / 2 = 18, so the arc runs
            // 18..342.
            if (mDayRotate < mNightRotate) {
                startAngle = dayAngle / 2;
            } else {
                startAngle = 180 - nightAngle / 2;
            }
            startAngleForText = 180;

        }


        if (mNightRotate > 0) {
            mPaint.setColor(getResources()
                .getColor(R.color.profile_day_night_scrollbar_fg));


            // One extra degree of sweep makes each arc overlap the next, so no gap shows between
            // them.
            canvas.drawArc(arcRect, startAngle, nightAngle + 1, false, mPaint);

        }

        // A share of 0 skips that arc and its label, so with night at 0 only the day arc is drawn.
        if (mDayRotate > 0) {
            mPaint.setColor(getResources()
                .getColor(R.color.profile_day_night_scrollbar_bg));
            // The day arc begins where the night arc's nominal sweep ends.
            startAngle += nightAngle;

            canvas.drawArc(arcRect, startAngle, dayAngle + 1, false, mPaint);
        }
        canvas.restoreToCount(saveCount);

        if (mNightRotate > 0) {
            mTextPaint.setColor(getResources()
                .getColor(R.color.profile_day_night_scrollbar_fg));
            String nightCategory = Integer.toString(mNightRotate) + "%";
            drawLinesAndText(canvas, startAngleForText, nightCategory, mTextPaint, DayType.NIGHT);
        }

        if (mDayRotate > 0) {
            mTextPaint.setColor(getResources()
                .getColor(R.color.profile_day_night_scrollbar_bg));
            // The day label goes opposite the night label, kept within 0..359: 108 becomes 288,
            // and 180 becomes 0.
            if (startAngleForText + 180 >= 360) {
                startAngleForText -= 180;
            } else {
                startAngleForText += 180;
            }

            String daycategory = Integer.toString(mDayRotate) + "%";
            drawLinesAndText(canvas, startAngleForText, daycategory, mTextPaint, DayType.DAY);

        }

    }

    /**
     * The rotate argument is the label angle in degrees, measured clockwise from the right of the
     * arc center. The text is rendered by a TextView, not by p, which draws only the lines.
     */
    private void drawLinesAndText(Canvas canvas, int rotate, String text, Paint p, DayType day) {
        int x = (getWidth() - mRadius) / 2;
        int y = (getHeight() - mRadius) / 2;
        //Lines

        float lineWidth = mContext.getResources().
            getDimension(R.dimen.profile_day_night_line_width);

        float textMeasureWidth = mContext.getResources().
            getDimension(R.dimen.profile_day_night_text_width);

        Log.d(TAG, "Line Width " + lineWidth);


        LayoutInflater mInflater =
            (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Each call inflates a new unattached label from the layout that matches the day type.
        if (day == DayType.DAY) {
            mText = (TextView) mInflater.inflate(R.layout.day_layout, null);
        } else {
            mText = (TextView) mInflater.inflate(R.layout.nigth_layout, null);

        }
        mText.setText(text);
        mText.setSingleLine(true);


        // The width is limited to the text-width dimension and the height is free. The layout call
        // then fixes the label's size, so draw() can render it directly onto this canvas.
        mText.measure(
            MeasureSpec.makeMeasureSpec((int) textMeasureWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mText.layout(0, 0, mText.getMeasuredWidth(),
            mText.getMeasuredHeight());


        int saveCount = canvas.save();
        // The origin moves to the right end of the arc square's horizontal midline. Rotating about
        // (-mRadius/2, 0), the arc center, carries it to the ring's edge at the given angle, so
        // the first segment points radially outward.
        canvas.translate(mRadius + x, mRadius / 2 + y);
        //Outer Line
        canvas.rotate(rotate, -mRadius / 2, 0);
        canvas.drawLine(0, 0, lineWidth, 0, p);
        canvas.translate(lineWidth, 0);

        //Text Line & Text

        if (rotate >= 90 && rotate < 270) {
            canvas.save();
            canvas.rotate(180 - rotate, 0, 0);
            canvas.drawLine(0, 0, lineWidth, 0, p);
            canvas.translate(lineWidth + mText.getMeasuredWidth() / 2, mText.getMeasuredHeight());
            canvas.rotate(-180);
        } else {
            // Right half: undoing the angle leaves the second segment horizontal and pointing
            // right, and the label is lifted by its own height so it sits above the segment's
            // start.
            canvas.rotate(-rotate, 0, 0);
            canvas.drawLine(0, 0, lineWidth, 0, p);
            canvas.translate(p.getStrokeWidth(), -mText.getMeasuredHeight());
        }

        p.setTextAlign(Paint.Align.LEFT);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);

        // The label draws at the current canvas origin, so all the translations above decide where
        // it appears.
        mText.draw(canvas);
        canvas.restoreToCount(saveCount);

    }

    enum DayType {DAY, NIGHT}


    /**
     * Receiver for night score
     *
     * @param rotate :score for night
     */
    public void setNightRotate(int rotate) {
        mNightRotate = rotate;
        // The day share is the complement, so 70 gives 30, and invalidate() schedules onDraw with
        // the new split.
        mDayRotate = 100 - mNightRotate;
        invalidate();
    }

    /**
     * Method to draw center image
     *
     * @param canvas
     */
    private void drawCenterImage(Canvas canvas) {
        // Each image is centered using the size set by its layout in onMeasure. The circle is
        // drawn after the phone, so it is painted over the phone where they overlap.
        canvas.save();
        canvas.translate((getWidth() - mCenterImage.getWidth()) / 2,
            (getHeight() - mCenterImage.getHeight()) / 2);
        mCenterImage.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate((getWidth() - mCenterBackground.getWidth()) / 2,
            (getHeight() - mCenterBackground.getHeight()) / 2);
        mCenterBackground.draw(canvas);
        canvas.restore();
    }

}
