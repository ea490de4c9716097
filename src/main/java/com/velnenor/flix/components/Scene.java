/*
 * Serves as the root of a component tree drawn into an Android View, and drives its frame loop.
 * Tasks added to the scheduler post one update runnable on the view's handler, and draw() runs any
 * still pending update synchronously before painting the tree. Invalidation requests go to the
 * view, with float rectangles rounded outward to whole pixels, and after each update run or draw
 * the scene can request another frame while regular tasks remain. Touch and hover events walk the
 * tree from the top-most child down, with switches that can enable or disable touch at a gesture
 * boundary. Creation and resize callbacks reach registered listeners and then components
 * implementing the listener interface, while configuration changes reach only such components.
 */
package com.velnenor.flix.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.util.BitmapCache;
import com.velnenor.flix.util.Scheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * The root component of a scene graph.
 * A scene handles invalidation, scheduling and touch dispatching,
 * and contains attributes that are shared with all descendants.
 */
public class Scene extends Component {
    /**
     * Modes for autoInvalidate(), chosen with setAutoInvalidation(): NEVER does nothing, ALWAYS
     * invalidates after every update run and draw, and IF_RUNNING_TASKS invalidates only while the
     * scheduler has regular tasks. The constructor picks IF_RUNNING_TASKS.
     */
    public static final int INVALIDATE_NEVER = 0;
    public static final int INVALIDATE_ALWAYS = 1;
    public static final int INVALIDATE_IF_RUNNING_TASKS = 2;

    /**
     * One instance is reused for every post, so removeCallbacks in draw() can cancel a pending
     * run.
     */
    protected UpdateRunnable mUpdateRunnable;
    protected Scheduler mScheduler;

    protected Context mContext;
    protected Handler mHandler;
    protected View mSceneView;
    protected boolean mTouchEnabled;
    protected ViewWrappersRoot mViewWrappersRoot;
    protected Accessibility mAccessibility;
    protected BitmapCache mBitmapCache;
    protected Deque<Scheduler.Task> mTasksAfterDraw;
    /**
     * True from scheduleUpdate() until the update runs, either in UpdateRunnable or in draw(); it
     * keeps the runnable from being posted twice.
     */
    protected boolean mNewUpdateScheduled;
    /**
     * Set by every invalidate variant and cleared at the start of draw(), so it reports whether a
     * redraw has been requested since the last frame began.
     */
    protected boolean mNewFrameScheduled;
    protected Matrix mRootMatrix;
    protected int[] mViewLocation;
    /**
     * Set at every draw so getRootMatrix() reads the view's screen position again at most once per
     * frame.
     */
    protected boolean mViewLocationDirty;
    protected int mAutoInvalidate;
    protected boolean mConsumeTouchEvents;
    protected RectF mTempBoundingRect;
    protected ArrayList<LifeCycleListener> mLifeCycleListeners;
    protected PaintFlagsDrawFilter mHighQualityPaintFlags;
    protected PaintFlagsDrawFilter mNormalQualityPaintFlags;
    protected boolean mQualityChanged;
    protected DrawingStateStack mDrawingStateStack;
    /**
     * Bitmaps queued by loadBitmapIntoTextureMemory(), drawn once at the canvas origin at the
     * start of the next draw and then dropped from the list.
     */
    protected ArrayList<Bitmap> mLoadIntoTextureMemory = new ArrayList<Bitmap>();
    protected Paint mLoadIntoTextureMemoryPaint = new Paint();
    /**
     * When true, the current gesture is treated opposite to mTouchEnabled until its UP or CANCEL
     * arrives; see checkTouchDisabled().
     */
    protected boolean mTouchToggleAfterGesture;
    /**
     * True between a DOWN or MOVE and the next UP or CANCEL, counting only events that passed the
     * touch check.
     */
    protected boolean mTouching;

    /**
     * Passes a null scene to the superclass, where the cast selects the Scene overload, and then
     * points mScene at itself because the root is its own scene. High quality is only switched on
     * from Honeycomb onward; through the overridden setHighQuality it also marks the draw filter
     * to be applied on the first draw.
     */
    public Scene() {
        super((Scene) null);
        mScene = this;
        mScheduler = createScheduler();
        mUpdateRunnable = new UpdateRunnable();
        mRootMatrix = new Matrix();
        mTouchEnabled = true;
        mViewLocation = new int[2];
        mTempBoundingRect = new RectF();
        mLifeCycleListeners = new ArrayList<LifeCycleListener>();
        // PaintFlagsDrawFilter takes the flags to clear first and the flags to set second: this
        // one sets anti-aliasing and bitmap filtering on every paint, and the next one clears
        // both.
        mHighQualityPaintFlags = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mNormalQualityPaintFlags = new PaintFlagsDrawFilter(
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setHighQuality(true);
        }
        setAutoInvalidation(INVALIDATE_IF_RUNNING_TASKS);
        setConsumeTouchEvents(true);
        setCullDescendants(true);
        mDrawingStateStack = new DrawingStateStack();
        // Each component reported as added to or removed from the tree is told about this scene.
        getListeners().addHierarchyChangeListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(Component component, Component parent) {
                component.onAddedToScene(Scene.this);
            }

            @Override
            public void onComponentRemoved(Component component, Component previousParent) {
                component.onRemovedFromScene(Scene.this);
            }
        });
    }

    /**
     * Gives each thread its own DrawingState, created lazily on the first get() from that thread.
     */
    protected static class DrawingStateStack extends ThreadLocal<DrawingState> {
        @Override
        protected DrawingState initialValue() {
            return new DrawingState();
        }

    }

    /**
     * Default scheduler: adding any task asks the scene to post an update. Because it is itself a
     * Task, it can be added to another scheduler, where each onUpdate runs its own update with the
     * given time and returns true.
     */
    public static class SceneScheduler extends Scheduler implements Scheduler.Task {
        private final Scene mScene;
        public SceneScheduler(Scene scene) {
            mScene = scene;
        }
        @Override
        protected void onTaskAdded(Task task) {
            mScene.scheduleUpdate();
        }

        @Override
        public boolean onUpdate(long now) {
            update(now);
            return true;
        }

    }

    public void loadBitmapIntoTextureMemory(Bitmap bitmap) {
        mLoadIntoTextureMemory.add(bitmap);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setView(View view) {
        mSceneView = view;
        // if there is a view set, cache its handler
        // otherwise remove the cached handler
        if (view != null) {
            // A view that is not attached to a window returns null here, which leaves getHandler()
            // to create its own handler later.
            mHandler = view.getHandler();
        } else {
            mHandler = null;
        }
    }

    public View getView() {
        return mSceneView;
    }

    public Handler getHandler() {
        // new Handler() binds to the looper of the calling thread, so the first call without a
        // view handler has to come from a thread that has a looper, normally the UI thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    public SceneScheduler createScheduler() {
        return new SceneScheduler(this);
    }

    public void setScheduler(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    public Scheduler getScheduler() {
        return mScheduler;
    }

    /**
     * Collapses any number of calls into one posted UpdateRunnable until that runnable runs or
     * draw() takes the pending update over. Example: three tasks added in a row post the runnable
     * once.
     */
    public void scheduleUpdate() {
        if (!mNewUpdateScheduled) {
            mNewUpdateScheduled = true;
            getHandler().post(mUpdateRunnable);
        }
    }

    protected class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            // Cleared before update() so tasks added during the update can post a fresh run
            // instead of being ignored.
            mNewUpdateScheduled = false;
            update();
            // Regular tasks keep the loop going by posting another run after this one.
            if (mScheduler.hasRegularTasks()) {
                scheduleUpdate();
            }
            autoInvalidate();
        }
    }

    public void setViewWrappersRoot(ViewWrappersRoot viewWrappersRoot) {
        mViewWrappersRoot = viewWrappersRoot;
    }

    public ViewWrappersRoot getViewWrappersRoot() {
        return mViewWrappersRoot;
    }

    public void setAccessibility(Accessibility accessibility) {
        mAccessibility = accessibility;
    }

    public Accessibility getAccessibility() {
        return mAccessibility;
    }

    public void setBitmapCache(BitmapCache cache) {
        mBitmapCache = cache;
    }

    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    public void invalidate() {
        // Repeated calls between two draws collapse into one View.invalidate(), unless the view
        // no longer reports itself dirty. draw() clears the flag.
        if (!mNewFrameScheduled || !mSceneView.isDirty()) {
            mNewFrameScheduled = true;
            mSceneView.invalidate();
        }
    }

    public void invalidate(Rect dirty) {
        mNewFrameScheduled = true;
        mSceneView.invalidate(dirty);
    }

    public void invalidate(RectF dirty) {
        mNewFrameScheduled = true;
        // Rounds outward to whole pixels for non-negative coordinates: left and top are truncated,
        // right and bottom nearly ceiled. Example: (2.6, 3.1, 10.2, 20.0) invalidates (2, 3, 11,
        // 20); adding 0.9999999 instead of 1 keeps an exact 20.0 at 20.
        mSceneView.invalidate((int) dirty.left, (int) dirty.top, (int) (dirty.right + 0.9999999),
                (int) (dirty.bottom + 0.9999999));
    }

    public void invalidate(int l, int t, int r, int b) {
        mNewFrameScheduled = true;
        mSceneView.invalidate(l, t, r, b);
    }

    public void invalidate(float l, float t, float r, float b) {
        mNewFrameScheduled = true;
        // Same outward rounding as invalidate(RectF).
        mSceneView.invalidate((int) l, (int) t, (int) (r + 0.9999999), (int) (b + 0.9999999));
    }

    /**
     * Invalidate a component.
     * This will result in a call to the View's invalidate() to
     * redraw the area (given rect) of the component
     */
    public void invalidateComponent(Component component) {
        mNewFrameScheduled = true;
        // The shared scratch rectangle is locked so concurrent callers do not overwrite each
        // other's bounds between computing and invalidating.
        synchronized (mTempBoundingRect) {
            ComponentTransform.calculateComponentBoundingRectOnScreen(component, mTempBoundingRect);
            mSceneView.invalidate((int) mTempBoundingRect.left, (int) mTempBoundingRect.top,
                    (int) (mTempBoundingRect.right + 0.9999999),
                    (int) (mTempBoundingRect.bottom + 0.9999999));
        }
    }

    /**
     * Invalidate a component.
     * This will result in a call to the View's invalidate() to
     * redraw the area (given rect) of the component
     */
    public void invalidateComponent(Component component, RectF outRect) {
        // Like the single-argument overload, but writes the on-screen bounds into the caller's
        // outRect, so no shared rectangle is touched and no lock is taken.
        mNewFrameScheduled = true;
        ComponentTransform.calculateComponentBoundingRectOnScreen(component, outRect);
        mSceneView.invalidate((int) outRect.left, (int) outRect.top,
                (int) (outRect.right + 0.9999999), (int) (outRect.bottom + 0.9999999));
    }

    public boolean isNewFrameScheduled() {
        return mNewFrameScheduled;
    }

    /**
     * Queued tasks stay out of the scheduler until the end of the next draw(), then join it in the
     * order they were added; the deque is created on first use.
     */
    public void addTaskAfterDraw(Scheduler.Task task) {
        if (mTasksAfterDraw == null) {
            mTasksAfterDraw = new ArrayDeque<Scheduler.Task>();
        }
        mTasksAfterDraw.add(task);
    }

    public boolean addTask(Scheduler.Task task) {
        return addTask(null, task);
    }

    public boolean addTask(Object owner, Scheduler.Task task) {
        // The owner is handed to the scheduler with the task, the same key removeTasks(Object) and
        // hasTasks(Object) accept; the single-argument overload passes null.
        return mScheduler.addTask(owner, task);
    }

    public boolean addDelayedTask(Scheduler.Task task, long delay) {
        return mScheduler.addDelayedTask(task, delay);
    }

    public boolean addDelayedTask(Object owner, Scheduler.Task task, long delay) {
        return mScheduler.addDelayedTask(owner, task, delay);
    }

    public boolean addDelayedTask(Scheduler.Task task, long startDelay, long repeatDelay) {
        return mScheduler.addDelayedTask(task, startDelay, repeatDelay);
    }

    public boolean addDelayedTask(Object owner, Scheduler.Task task,
            long startDelay, long repeatDelay) {
        return mScheduler.addDelayedTask(owner, task, startDelay, repeatDelay);
    }

    public boolean removeTask(Scheduler.Task task) {
        return mScheduler.removeTask(task);
    }

    public boolean removeTasks(Object owner) {
        return mScheduler.removeTasks(owner);
    }

    public void clearTasks() {
        mScheduler.clearTasks();
    }

    public boolean hasTask(Scheduler.Task task) {
        return mScheduler.hasTask(task);
    }

    public boolean hasTasks(Object owner) {
        return mScheduler.hasTasks(owner);
    }

    public boolean hasTasks() {
        return mScheduler.hasTasks();
    }

    /**
     * Translation from scene to screen coordinates by the view's on-screen position, recomputed
     * only when draw() has marked it stale, so between draws the cached value is returned. Before
     * the first draw it is still the identity matrix; after a draw a view has to be set.
     */
    public Matrix getRootMatrix() {
        if (mViewLocationDirty) {
            getView().getLocationOnScreen(mViewLocation);
            mRootMatrix.setTranslate(mViewLocation[0], mViewLocation[1]);
            mViewLocationDirty = false;
        }
        return mRootMatrix;
    }

    /**
     * Returns the geometric mean of the scene's width and height.
     */
    public float getAverageSize() {
        // Example: a 400 by 900 scene gives sqrt(360000) = 600.
        return (float) Math.sqrt(mWidth * mHeight);
    }

    @Override
    public void setHighQuality(boolean quality) {
        super.setHighQuality(quality);
        // The canvas filter is only set in draw() when this flag is raised, so without it a
        // quality change would not reach the canvas.
        mQualityChanged = true;
    }

    /**
     * Specify what the scene should do if it has running tasks when calling {@link #autoInvalidate()}
     * @param invalidation Control how the scene should auto-invalidate given one of the INVALIDATE_*
     * values.
     */
    public void setAutoInvalidation(int invalidation) {
        mAutoInvalidate = invalidation;
    }

    public void setConsumeTouchEvents(boolean consume) {
        mConsumeTouchEvents = consume;
    }

    public boolean isConsumingTouchEvents() {
        return mConsumeTouchEvents;
    }

    public void disableTouch() {
        disableTouch(false);
    }

    /**
     * With letCurrentGestureFinish and a gesture in progress, the rest of that gesture, including
     * its UP or CANCEL, is still dispatched and later events are blocked. Otherwise a CANCEL is
     * sent to the tree at once; if the flag is true but no gesture is active, blocking starts
     * immediately without a CANCEL.
     */
    public void disableTouch(boolean letCurrentGestureFinish) {
        mTouchEnabled = false;
        mTouchToggleAfterGesture = letCurrentGestureFinish && mTouching;
        if (!letCurrentGestureFinish) {
            cancelTouch();
        }
    }

    public void enableTouch() {
        enableTouch(false);
    }

    /**
     * With swallowExistingGesture and a gesture in progress, the remaining events of that gesture,
     * up to and including its UP or CANCEL, are consumed without dispatch, so no component
     * receives the tail of a gesture that started while touch was off. Otherwise dispatch resumes
     * with the next event.
     */
    public void enableTouch(boolean swallowExistingGesture) {
        mTouchEnabled = true;
        mTouchToggleAfterGesture = swallowExistingGesture && mTouching;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void cancelTouch() {
        cancelTouch(this);
    }

    /**
     * Synthesizes an ACTION_CANCEL at (0, 0) and sends it straight to the subtree, bypassing the
     * touch-enabled check and the mTouching bookkeeping; the event is recycled once dispatch
     * returns.
     */
    public void cancelTouch(Component root) {
        long now = SystemClock.uptimeMillis();
        MotionEvent me = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        getScene().dispatchTouchEventTo(root, me);
        me.recycle();
    }

    /**
     * Dispatch touch event and return whether any Touchable handled the event or not.
     * If not, return the value of mConsumeTouchEvents (defaulting to true). Set
     * this property to exactly false to not consume the event (if none of the Components returned
     * true).
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;
        int action = ev.getAction();

        if (checkTouchDisabled(action)) {
            // A blocked event reports mConsumeTouchEvents, the same answer the view gets for an
            // event no component handled.
            return mConsumeTouchEvents;
        }

        // Keep track of if a gesture is ongoing i.e. not UP or CANCEL:
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
            // getAction() includes the pointer index bits, so multi-touch actions such as a second
            // pointer going down match none of these constants and leave mTouching as it is.
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
        }

        // Dispatch the touch event
        handled = dispatchTouchEventTo(this, ev) || mConsumeTouchEvents;

        return handled;
    }

    /**
     * Helper, returns true if touch event should be consumed.
     */
    private boolean checkTouchDisabled(int action) {
        // Four cases: enabled with no toggle dispatches; enabled with a toggle swallows the
        // current gesture; disabled with a toggle dispatches the current gesture; disabled with no
        // toggle swallows. In both toggle cases the UP or CANCEL clears the toggle but is itself
        // still treated like the events before it.
        if (mTouchEnabled) {
            if (mTouchToggleAfterGesture) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchToggleAfterGesture = false;
                }
            } else {
                // Touching is enabled and permanent
                return false;
            }
        } else {
            if (mTouchToggleAfterGesture) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchToggleAfterGesture = false;
                }
                // Touching is disabled, but temporarily enabled:
                return false;
            } else {
                // Touching is disabled and permanent:
                return true;
            }
        }

        // Touching is enabled, but not until the current gesture has finished:
        return true;
    }

    /**
     * Tries, in order, the root's BeforeDescendants hook, then either its Dispatcher hook or its
     * visible, non-culled children from last to first, and finally the root's own onTouchEvent if
     * it is Touchable; the first true ends the walk. Example: with children A, B, C, C is offered
     * the event first, then B, then A. Only the children's visibility and culling are checked, not
     * the root's.
     */
    public boolean dispatchTouchEventTo(Component root, MotionEvent ev) {
        if (root instanceof Touchable.BeforeDescendants
                && ((Touchable.BeforeDescendants) root).onTouchEventBeforeDescendants(ev)) {
            // Some custom solution has taken the event and dispatched it.
            return true;
        }

        // A Dispatcher replaces the default child walk; if it returns false the root still gets
        // its own onTouchEvent below.
        if (root instanceof Touchable.Dispatcher) {
            if (((Touchable.Dispatcher) root).onDispatchTouchEvent(ev)) {
                return true;
            }
        } else {
            // Dispatch recursive to children in reverse order, top-most first
            int nbrChildren = root.getNbrChildren();
            for (int i = nbrChildren - 1; i >= 0; i--) {
                Component child = root.getChild(i);
                if (!child.mSetToVisible || child.mCulled) {
                    continue;
                }
                if (dispatchTouchEventTo(child, ev)) {
                    return true;
                }
            }
        }

        // Default if children hasn't handled the event:
        if (root instanceof Touchable) {
            return ((Touchable) root).onTouchEvent(ev);
        }

        return false;
    }

    /**
     * Same child walk as dispatchTouchEventTo without the root's own hooks, so a Dispatcher can
     * fall back to the default routing from inside onDispatchTouchEvent.
     */
    public boolean dispatchTouchEventToChildren(Component dispatcher, MotionEvent ev) {
        // Dispatch recursive to children in reverse order, top-most first
        int nbrChildren = dispatcher.getNbrChildren();
        for (int i = nbrChildren - 1; i >= 0; i--) {
            Component child = dispatcher.getChild(i);
            if (!child.mSetToVisible || child.mCulled) {
                continue;
            }
            if (dispatchTouchEventTo(child, ev)) {
                return true;
            }
        }

        return false;
    }

    public boolean dispatchHoverEvent(MotionEvent ev) {
        // Hover events skip the touch-enabled check and gesture tracking, but otherwise report
        // consumption like touch events.
        return dispatchHoverEventTo(this, ev) || mConsumeTouchEvents;
    }

    /**
     * Mirrors dispatchTouchEventTo step for step with the hover callbacks.
     */
    public boolean dispatchHoverEventTo(Component root, MotionEvent ev) {
        if (root instanceof Touchable.BeforeDescendants
                && ((Touchable.BeforeDescendants) root).onHoverEventBeforeDescendants(ev)) {
            // Some custom solution has taken the event and dispatched it.
            return true;
        }

        if (root instanceof Touchable.Dispatcher) {
            if (((Touchable.Dispatcher) root).onDispatchHoverEvent(ev)) {
                return true;
            }
        } else {
            // Dispatch recursive to children in reverse order, top-most first
            int nbrChildren = root.getNbrChildren();
            for (int i = nbrChildren - 1; i >= 0; i--) {
                Component child = root.getChild(i);
                if (!child.mSetToVisible || child.mCulled) {
                    continue;
                }
                if (dispatchHoverEventTo(child, ev)) {
                    return true;
                }
            }
        }

        // Default if children hasn't handled the event:
        if (root instanceof Touchable) {
            return ((Touchable) root).onHoverEvent(ev);
        }

        return false;
    }

    /**
     * Hover counterpart of dispatchTouchEventToChildren.
     */
    public boolean dispatchHoverEventToChildren(Component dispatcher, MotionEvent ev) {
        // Dispatch recursive to children in reverse order, top-most first
        int nbrChildren = dispatcher.getNbrChildren();
        for (int i = nbrChildren - 1; i >= 0; i--) {
            Component child = dispatcher.getChild(i);
            if (!child.mSetToVisible || child.mCulled) {
                continue;
            }
            if (dispatchHoverEventTo(child, ev)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Registered listeners are called first, in registration order, then the tree from the scene
     * itself downward.
     */
    public void dispatchSceneCreated(int width, int height) {
        int nbrLifeCycleListeners = mLifeCycleListeners.size();
        for (int i = 0; i < nbrLifeCycleListeners; i++) {
            mLifeCycleListeners.get(i).onSceneCreated(this, width, height);
        }
        dispatchSceneCreated(this, width, height);
    }

    /**
     * Pre-order walk: a parent is notified before its children, and children in index order.
     */
    protected void dispatchSceneCreated(Component component, int width, int height) {
        if (component instanceof LifeCycleListener) {
            ((LifeCycleListener)component).onSceneCreated(this, width, height);
        }
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchSceneCreated(component.getChild(i), width, height);
        }
    }

    public void dispatchSceneSizeChanged(int prevWidth, int prevHeight, int width, int height) {
        int nbrLifeCycleListeners = mLifeCycleListeners.size();
        for (int i = 0; i < nbrLifeCycleListeners; i++) {
            mLifeCycleListeners.get(i).onSceneSizeChanged(this, prevWidth, prevHeight, width, height);
        }
        dispatchSceneSizeChanged(this, prevWidth, prevHeight, width, height);
        // Resizing raises mQualityChanged so the next draw sets the draw filter on the canvas
        // again.
        mQualityChanged = true;
    }

    protected void dispatchSceneSizeChanged(Component component, int prevWidth, int prevHeight, int width, int height) {
        if (component instanceof LifeCycleListener) {
            ((LifeCycleListener) component).onSceneSizeChanged(this,prevWidth, prevHeight, width, height);
        }
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchSceneSizeChanged(component.getChild(i), prevWidth, prevHeight, width, height);
        }
    }

    /**
     * Unlike creation and resize, configuration changes reach only components in the tree, not
     * listeners registered with addLifeCycleListener.
     */
    public void dispatchConfigurationChanged(Configuration newConfig) {
        dispatchConfigurationChanged(this, newConfig);
    }

    protected void dispatchConfigurationChanged(Component compontent, Configuration newConfig) {
        if (compontent instanceof LifeCycleListener) {
            ((LifeCycleListener) compontent).onConfigurationChanged(this, newConfig);
        }
        int nbrChildren = compontent.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchConfigurationChanged(compontent.getChild(i), newConfig);
        }
    }

    /**
     * Registered listeners receive creation, resize and per-frame draw callbacks; a listener added
     * twice is called twice, and remove drops one occurrence.
     */
    public final void addLifeCycleListener(LifeCycleListener listener) {
        mLifeCycleListeners.add(listener);
    }

    public final void removeLifeCycleListener(LifeCycleListener listener) {
        mLifeCycleListeners.remove(listener);
    }

    public final void clearLifeCycleListeners() {
        mLifeCycleListeners.clear();
    }

    /**
     * Returns the calling thread's DrawingState.
     */
    protected DrawingState getDrawingState() {
        return mDrawingStateStack.get();
    }

    protected void update() {
        mScheduler.update();
    }

    @Override
    public void draw(Canvas canvas, float x, float y,
            DrawingState drawingState) {
        // Cleared first so invalidate() calls made during this draw, such as from autoInvalidate
        // below, request a new frame.
        mNewFrameScheduled = false;
        mViewLocationDirty = true;

        // Each queued bitmap is drawn once at (0, 0) with a default paint before listeners and the
        // tree, and the list is emptied afterwards.
        int nbrToLoadIntoTextureMemory = mLoadIntoTextureMemory.size();
        if (nbrToLoadIntoTextureMemory > 0) {
            for (int i = 0; i < nbrToLoadIntoTextureMemory; i++) {
                canvas.drawBitmap(mLoadIntoTextureMemory.get(i), 0, 0, mLoadIntoTextureMemoryPaint);
            }
            mLoadIntoTextureMemory.clear();
        }
        int nbrLifeCycleListeners = mLifeCycleListeners.size();
        for (int i = 0; i < nbrLifeCycleListeners; i++) {
            mLifeCycleListeners.get(i).onSceneDraw(this, canvas);
        }
        // Only update if it is scheduled:
        while (mNewUpdateScheduled) {
            mNewUpdateScheduled = false;
            getHandler().removeCallbacks(mUpdateRunnable);
            update();
        }

        // The draw filter is set on the canvas only after quality or size has changed, not on
        // every frame.
        if (mQualityChanged) {
            mQualityChanged = false;
            if (mHighQuality) {
                canvas.setDrawFilter(mHighQualityPaintFlags);
            } else {
                canvas.setDrawFilter(mNormalQualityPaintFlags);
            }
        }
        // In high quality mode, scale the drawing by a slight amount
        if (mHighQuality) {
            // Example: a point at x = 1000 is drawn at x = 1000.01.
            canvas.scale(1.00001f, 1.00001f);
        }

        super.draw(canvas, x, y, drawingState);
        // Regular tasks post the next update and autoInvalidate may request the next frame, which
        // keeps a running animation going.
        if (mScheduler.hasRegularTasks()) {
            scheduleUpdate();
        }
        autoInvalidate();
        // Moved in only after drawing, so these tasks were left out of this frame's update loop;
        // with SceneScheduler each addition posts a new update.
        if (mTasksAfterDraw != null) {
            while (!mTasksAfterDraw.isEmpty()) {
                mScheduler.addTask(mTasksAfterDraw.pollFirst());
            }
        }
    }

    protected void autoInvalidate() {
        // mScene is this scene for the root, so this checks its own scheduler.
        if (mAutoInvalidate != INVALIDATE_NEVER) {
            if (mAutoInvalidate == INVALIDATE_IF_RUNNING_TASKS) {
                if (mScene.getScheduler().hasRegularTasks()) {
                    mScene.invalidate();
                }
            } else if (mAutoInvalidate == INVALIDATE_ALWAYS) {
                mScene.invalidate();
            }
        }
    }

    /**
     * Removing with a null token clears every runnable and message on the handler, not only those
     * this scene posted.
     */
    public void destroy() {
        // Remove all pending tasks.
        clearTasks();
        // Remove all descendants from this scene.
        clearAllDescendants();
        // Remove all pending callbacks and messages.
        getHandler().removeCallbacksAndMessages(null);
        // Clear the bitmap cache:
        if (mBitmapCache != null) {
            mBitmapCache.clear();
        }
    }

    /**
     * Implemented by components that handle events themselves; dispatch calls onTouchEvent or
     * onHoverEvent only after no child has handled the event.
     */
    public static interface Touchable {
        public boolean onTouchEvent(MotionEvent ev);
        public boolean onHoverEvent(MotionEvent ev);

        /**
         * Implemented by components that route events to their children themselves instead of
         * using the scene's default child walk.
         */
        public interface Dispatcher {
            public boolean onDispatchTouchEvent(MotionEvent ev);
            public boolean onDispatchHoverEvent(MotionEvent ev);

            /**
             * Dispatcher base whose routing is the scene's default child walk; subclasses override
             * it to filter or reorder.
             */
            public abstract static class TouchableDispatcherComponent extends Component implements
            Dispatcher {
                public TouchableDispatcherComponent(Scene scene) {
                    super(scene);
                }

                @Override
                public boolean onDispatchTouchEvent(MotionEvent ev) {
                    return getScene().dispatchTouchEventToChildren(this, ev);
                }

                @Override
                public boolean onDispatchHoverEvent(MotionEvent ev) {
                    return getScene().dispatchHoverEventToChildren(this, ev);
                }
            }
        }

        /**
         * Lets a component see an event before any of its descendants; returning true ends
         * dispatch for the whole tree.
         */
        public interface BeforeDescendants {
            public boolean onTouchEventBeforeDescendants(MotionEvent ev);

            public boolean onHoverEventBeforeDescendants(MotionEvent ev);

            /**
             * Base that declines every early event; it implements only BeforeDescendants, so it
             * gets no onTouchEvent call of its own unless a subclass also implements Touchable.
             */
            public abstract static class TouchableComponent extends Component implements
            BeforeDescendants {
                public TouchableComponent(Scene scene) {
                    super(scene);
                }

                @Override
                public boolean onTouchEventBeforeDescendants(MotionEvent ev) {
                    return false;
                }

                @Override
                public boolean onHoverEventBeforeDescendants(MotionEvent ev) {
                    return false;
                }
            }
        }

        /** Subclass to get an active touchable Component */
        public abstract static class TouchableComponent extends Component
        implements Touchable {
            public TouchableComponent(Scene scene) {
                super(scene);
            }

            /**
             * Returning false lets the walk go on to components underneath; subclasses return true
             * to claim the event.
             */
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onHoverEvent(MotionEvent ev) {
                return false;
            }

        }
    }

    /**
     * Receives scene callbacks either by registering with addLifeCycleListener or by being a
     * component in the tree; components in the tree are never given onSceneDraw.
     */
    public interface LifeCycleListener {
        public void onSceneCreated(Scene scene, int width,int height);
        public void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight, int width, int height);
        public void onSceneDraw(Scene scene, Canvas canvas);
        public void onConfigurationChanged(Scene scene, Configuration newConfig);

        /**
         * No-op implementation so listeners override only the callbacks they need.
         */
        public static abstract class Adapter implements LifeCycleListener {
            @Override
            public void onSceneCreated(Scene scene, int width, int height) {
                // Do nothing
            }
            @Override
            public void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight, int newWidth, int newHeight) {
                // Do nothing
            }
            @Override
            public void onSceneDraw(Scene scene, Canvas canvas) {
                // Do nothing
            }
            @Override
            public void onConfigurationChanged(Scene scene, Configuration newConfig) {
                // Do nothing
            }
        }
    }
}
