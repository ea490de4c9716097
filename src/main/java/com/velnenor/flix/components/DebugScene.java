/*
 * Adds two optional debug aids to a scene. With benchmarking on, touch and hover dispatch, update
 * and draw each add their wall-clock time (elapsedRealtime) and thread CPU time to running totals.
 * Each draw then logs all three totals and zeroes them, so the input and update figures cover the
 * span since the previous draw. With touch drawing on, dispatchTouchEvent stamps a per-pointer
 * slot with a time and a last position. Draw then paints a circle for each such slot, fading it
 * out over the releasing duration.
 */
package com.velnenor.flix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.debug.Logx;

public class DebugScene extends Scene {
    /**
     * Built in the constructor and handed out live by getDrawTouchParameters, so calls to its
     * setters affect later draws.
     */
    protected DrawTouchParameters mDrawTouchParams;
    protected boolean mBenchmark;
    protected boolean mDrawTouch;

    protected Benchmarks mBenchmarks = new Benchmarks();
    protected Paint mDebugPaint;
    /**
     * One slot per pointer id, indexed directly by that id; null while touch drawing is off.
     */
    protected DrawTouchPointer[] mDrawTouchPointers;

    public DebugScene() {
        super();
        mDrawTouchParams = new DrawTouchParameters(getContext());
    }

    public void setBenchmarkEnabled(boolean enabled) {
        mBenchmark = enabled;
    }

    public void setDrawTouch(boolean enabled) {
        mDrawTouch = enabled;
        // Enabling builds 20 fresh slots, so any earlier touch state is dropped; pointer ids from
        // events must stay below 20 to index this array.
        mDrawTouchPointers = enabled ? new DrawTouchPointer[20] : null;
        if (enabled) {
            for (int i = 0; i < mDrawTouchPointers.length; i++) {
                mDrawTouchPointers[i] = new DrawTouchPointer();
            }
        }
    }

    public DrawTouchParameters getDrawTouchParameters() {
        return mDrawTouchParams;
    }

    public static class DrawTouchPointer {
        /**
         * Long.MIN_VALUE marks a pointer that was never touched. The current time minus it wraps
         * to a negative delta, which debugDrawTouch skips.
         */
        protected long mReleaseTime = Long.MIN_VALUE;
        protected float mLastX, mLastY;
    }

    public static class DrawTouchParameters {
        /**
         * Passed whole to Paint.setColor, alpha bits included.
         */
        protected int mRgbColor = 0xffff;
        protected float mRadiusDp = 20;
        protected float mTouchingAlpha = 0.75f;
        protected float mReleasingAlpha = 0.5f;
        /**
         * Milliseconds of uptime over which a released circle fades out.
         */
        protected long mReleasingDuration = 750;

        public DrawTouchParameters(Context ctx) {
        }

        public void setRadiusDp(float radiusDp) {
            this.mRadiusDp = radiusDp;
        }

        public void setRgbColor(int rgbColor) {
            this.mRgbColor = rgbColor;
        }

        public void setTouchingAlpha(float touchingAlpha) {
            this.mTouchingAlpha = touchingAlpha;
        }

        public void setReleasingAlpha(float releasingAlpha) {
            this.mReleasingAlpha = releasingAlpha;
        }

        public void setReleasingDuration(long releasingDuration) {
            this.mReleasingDuration = releasingDuration;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both stay 0 when benchmarking is off and are read only under the same flag.
        long start = 0, thread = 0;

        if (mBenchmark) {
            start = SystemClock.elapsedRealtime();
            thread = SystemClock.currentThreadTimeMillis();
        }

        boolean ret;

        if (mDrawTouch) {
            // Masking splits the action code from the pointer index packed into its upper bits;
            // for ACTION_DOWN, ACTION_UP and ACTION_MOVE the index is 0.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int id = event.getPointerId(index);
            DrawTouchPointer pointer = mDrawTouchPointers[id];

            if (action != MotionEvent.ACTION_MOVE && (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_POINTER_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE)) {
                // On release the stamp marks the start of the fade; later draws measure their
                // delta from it.
                pointer.mReleaseTime = SystemClock.uptimeMillis();
            } else if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                // A press gets the same stamp, which also makes a never-touched slot visible to
                // the loop in debugDrawTouch.
                pointer.mReleaseTime = SystemClock.uptimeMillis();
            }

            ret = super.dispatchTouchEvent(event);

            // Only the pointer named by the action index is updated, and its position is read
            // after the scene has handled the event.
            pointer.mLastX = event.getX(index);
            pointer.mLastY = event.getY(index);

            // Requests a redraw so debugDrawTouch sees the new position.
            invalidate();
        } else {
            ret = super.dispatchTouchEvent(event);
        }

        if (mBenchmark) {
            // Totals accumulate across events and are cleared only by debugPrintBenchmark.
            mBenchmarks.mInput.mThreadDuration += SystemClock.currentThreadTimeMillis() - thread;
            mBenchmarks.mInput.mDuration += SystemClock.elapsedRealtime() - start;
        }
        return ret;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        long start = 0, thread = 0;

        if (mBenchmark) {
            start = SystemClock.elapsedRealtime();
            thread = SystemClock.currentThreadTimeMillis();
        }

        boolean ret = super.dispatchHoverEvent(event);

        if (mBenchmark) {
            mBenchmarks.mInput.mThreadDuration += SystemClock.currentThreadTimeMillis() - thread;
            mBenchmarks.mInput.mDuration += SystemClock.elapsedRealtime() - start;
        }

        return ret;
    }

    @Override
    protected void update() {
        long start = 0, thread = 0;

        if (mBenchmark) {
            start = SystemClock.elapsedRealtime();
            thread = SystemClock.currentThreadTimeMillis();
        }

        super.update();

        if (mBenchmark) {
            mBenchmarks.mUpdate.mThreadDuration += SystemClock.currentThreadTimeMillis() - thread;
            mBenchmarks.mUpdate.mDuration += SystemClock.elapsedRealtime() - start;
        }
    }

    @Override
    public void draw(Canvas canvas, float viewportWidth, float viewportHeight,
            DrawingState drawingState) {
        long start = 0, thread = 0;

        if (mBenchmark) {
            start = SystemClock.elapsedRealtime();
            thread = SystemClock.currentThreadTimeMillis();
        }

        // The touch circles are drawn after the scene, so they appear on top of it.
        super.draw(canvas, viewportWidth, viewportHeight, drawingState);

        if (mDrawTouch) {
            debugDrawTouch(canvas);
        }

        if (mBenchmark) {
            mBenchmarks.mDraw.mThreadDuration += SystemClock.currentThreadTimeMillis() - thread;
            mBenchmarks.mDraw.mDuration += SystemClock.elapsedRealtime() - start;

            // Logging and resetting happen once per benchmarked draw.
            debugPrintBenchmark();
        }
    }

    /**
     * Gets each circle's alpha from delta, the time since its slot was stamped: delta 0 uses the
     * touching alpha, and larger deltas fall linearly from the releasing alpha toward zero.
     */
    private void debugDrawTouch(Canvas c) {
        long time = SystemClock.uptimeMillis();
        // While the scene reports a touch, every slot that has been touched is stamped with the
        // current time. That gives delta 0 and the touching alpha.
        if (mTouching) {
            for (int i = 0; i < mDrawTouchPointers.length; i++) {
                if (mDrawTouchPointers[i].mReleaseTime != Long.MIN_VALUE) {
                    mDrawTouchPointers[i].mReleaseTime = time;
                }
            }
        }
        for (int i = 0; i < mDrawTouchPointers.length; i++) {
            DrawTouchPointer pointer = mDrawTouchPointers[i];
            long delta = time - pointer.mReleaseTime;
            // Draws only slots stamped less than mReleasingDuration ago; a never-touched slot
            // gives a negative delta and is skipped.
            if (delta < mDrawTouchParams.mReleasingDuration && delta >= 0) {
                // The paint is created lazily, and the color is read only at that moment, so a
                // later setRgbColor does not reach an existing paint.
                if (mDebugPaint == null) {
                    mDebugPaint = new Paint();
                    mDebugPaint.setColor(mDrawTouchParams.mRgbColor);
                }
                if (delta == 0) {
                    mDebugPaint.setAlpha((int) (255 * mDrawTouchParams.mTouchingAlpha));
                } else {
                    float releasingAlpha = mDrawTouchParams.mReleasingAlpha;
                    // Example: releasing alpha 0.5, duration 750 and delta 375 give 0.5 -
                    // 375*0.5/750 = 0.25, and 255*0.25 = 63.75, which truncates to 63.
                    mDebugPaint.setAlpha(
                            (int) (255 * (releasingAlpha
                            - (delta * releasingAlpha) / (mDrawTouchParams.mReleasingDuration))));
                }
                // Converts dp to pixels and adds 0.5; for example, 20 dp at density 2 gives a
                // radius of 40.5.
                float radius = mDrawTouchParams.mRadiusDp
                        * getContext().getResources().getDisplayMetrics().density + 0.5f;
                c.drawCircle(pointer.mLastX, pointer.mLastY, radius, mDebugPaint);
            }

            // Asking for another frame keeps the fade animating until delta passes the duration.
            invalidate();
        }
    }

    private void debugPrintBenchmark() {
        if (mBenchmark) {
            Logx.Short.d("BENCHMARKS: "
                    + "Draw: " + mBenchmarks.mDraw.mDuration + " ms ["
                    + mBenchmarks.mDraw.mThreadDuration + " ms], "
                    + "Update: " + mBenchmarks.mUpdate.mDuration + " ms ["
                    + mBenchmarks.mUpdate.mThreadDuration + " ms], "
                    + "Input: " + mBenchmarks.mInput.mDuration + " ["
                    + mBenchmarks.mInput.mThreadDuration + " ms]");

            mBenchmarks.mDraw.mDuration = 0;
            mBenchmarks.mDraw.mThreadDuration = 0;
            mBenchmarks.mUpdate.mDuration = 0;
            mBenchmarks.mUpdate.mThreadDuration = 0;
            mBenchmarks.mInput.mDuration = 0;
            mBenchmarks.mInput.mThreadDuration = 0;
        }
    }

    /**
     * mDuration holds wall-clock milliseconds and mThreadDuration holds thread CPU milliseconds,
     * both summed since the last reset.
     */
    private static class Benchmark {
        public long mDuration;
        public long mThreadDuration;
    }

    /**
     * Keeps one set of totals each for draw, update and input.
     */
    private static class Benchmarks {
        public Benchmark mDraw = new Benchmark();
        public Benchmark mUpdate = new Benchmark();
        public Benchmark mInput = new Benchmark();
    }
}
