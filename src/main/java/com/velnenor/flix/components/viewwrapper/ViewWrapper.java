package com.velnenor.flix.components.viewwrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * A component that shows an Android view. The view is measured and laid out at the size of the
 * component and drawn as its content. While the component is in a scene that has a
 * {@link ViewWrappersRoot}, the view sits in a {@link ViewWrapperContainer} under the root's view,
 * so it is attached to the window; that view tree is not drawn and takes no touches itself, so
 * this component draws the view, turns the view's invalidations into scene invalidations and
 * forwards the scene's touches to it.
 */
public class ViewWrapper extends Component implements Scene.Touchable {

    /**
     * A height of WRAP_CONTENT makes the height follow the view's measured height at the
     * component's width.
     */
    public static final float WRAP_CONTENT = -1f;

    protected final View mView;
    protected final ViewWrapperContainer mContainer;
    protected boolean mWrapContentHeight;

    /**
     * True while a gesture that the view accepted goes on.
     */
    private boolean mTouchTarget;

    public ViewWrapper(Scene scene, View view) {
        this(scene, view, 0f, 0f);
    }

    /**
     * @param width the width in pixels
     * @param height the height in pixels, or {@link #WRAP_CONTENT}
     */
    public ViewWrapper(Scene scene, View view, float width, float height) {
        super(scene);
        mView = view;
        mContainer = new ViewWrapperContainer(scene.getContext());
        mContainer.addView(view);
        // The view is drawn as this component's content, which needs a paint.
        prepareForDrawing();
        setSize(width, height);
    }

    public View getView() {
        return mView;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    /**
     * Sets the size and measures and lays out the view at it. A height of {@link #WRAP_CONTENT}
     * takes the view's measured height.
     */
    @Override
    public void setSize(float width, float height) {
        mWrapContentHeight = height == WRAP_CONTENT;
        super.setSize(width, mWrapContentHeight ? mHeight : height);
        handleOnMeasure();
        handleOnLayout();
    }

    /**
     * Measures the view at the size of this component.
     */
    public void handleOnMeasure() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.round(mWidth), View.MeasureSpec.EXACTLY);
        int heightSpec = mWrapContentHeight
                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec(Math.round(mHeight), View.MeasureSpec.EXACTLY);
        mContainer.measure(widthSpec, heightSpec);
        if (mWrapContentHeight && mView.getMeasuredHeight() != mHeight) {
            super.setSize(mWidth, mView.getMeasuredHeight());
        }
    }

    /**
     * Lays out the view at the measured size, with its top-left corner at the container's.
     */
    public void handleOnLayout() {
        mContainer.layout(0, 0, mContainer.getMeasuredWidth(), mContainer.getMeasuredHeight());
    }

    @Override
    public void onAddedToScene(Scene scene) {
        ViewWrappersRoot root = scene.getViewWrappersRoot();
        if (root != null) {
            // Leaving a root takes the view out of the container, so it is put back here.
            if (mView.getParent() == null) {
                mContainer.addView(mView);
            }
            root.addComponent(this);
            // Joining the root requested a layout of the container, which nothing else would do,
            // and a pending request stops later ones from inside the view on their way up.
            handleOnMeasure();
            handleOnLayout();
        }
    }

    @Override
    public void onRemovedFromScene(Scene scene) {
        ViewWrappersRoot root = scene.getViewWrappersRoot();
        if (root != null) {
            root.removeComponent(this);
        }
    }

    /**
     * Called for focus events of the wrapped view, see the EVENT_ constants of
     * {@link ViewWrappersRoot}. Subclasses override this to react to focus changes.
     */
    public void onViewWrapperFocusEvent(int event, ViewWrapper viewWrapper, View view, int direction) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The canvas origin is the top-left corner of this component.
        mView.draw(canvas);
    }

    /**
     * Forwards the events of a gesture that starts inside this component to the view, in the
     * view's coordinates. A gesture the view does not accept on ACTION_DOWN is not forwarded.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float left = getWorldX() + getPointX(0f, EDGE_OWN);
        final float top = getWorldY() + getPointY(0f, EDGE_OWN);
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            final float x = ev.getX() - left;
            final float y = ev.getY() - top;
            mTouchTarget = x >= 0 && y >= 0 && x < mWidth && y < mHeight;
        }
        if (!mTouchTarget) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchTarget = false;
        }
        MotionEvent local = MotionEvent.obtain(ev);
        local.offsetLocation(-left, -top);
        boolean handled = mView.dispatchTouchEvent(local);
        local.recycle();
        if (action == MotionEvent.ACTION_DOWN && !handled) {
            mTouchTarget = false;
        }
        return handled;
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Asks the scene to draw again, since the view draws as part of it.
     */
    protected void invalidateScene() {
        if (mScene != null && mScene.getView() != null) {
            mScene.invalidate();
        }
    }

    /**
     * The parent of the wrapped view. It has the size of the component and turns the
     * invalidations of the view into scene invalidations.
     */
    public class ViewWrapperContainer extends ViewGroup {

        public ViewWrapperContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            mView.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(mView.getMeasuredWidth(), mView.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        }

        @Override
        public void onDescendantInvalidated(View child, View target) {
            // Hardware accelerated invalidation stops here: the scene draws the view.
            invalidateScene();
        }

        @Override
        public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
            invalidateScene();
            return null;
        }
    }
}
