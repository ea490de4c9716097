/*
 * Hosts a Scene component tree inside a FrameLayout and forwards measuring, layout, touch, hover,
 * configuration changes and drawing to it. The scene is created on the first layout that changes
 * the bounds, sized to the view and positioned at its center. Later bound changes dispatch size
 * changes instead. A content component set beforehand is added right after creation. Accessibility
 * and view wrappers attach to a lazily created child view that draws nothing and consumes no
 * events. A debug path keeps weak references to components so that destroy() can log how many
 * survive garbage collection.
 */
package com.velnenor.flix;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.debug.FpsCounter;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.test.ProxyViewRoot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SceneView extends FrameLayout {

    protected final static boolean DEBUG_ENABLED = false;

    private boolean mDebugDrawInvalidatedRegion = false;
    private FpsCounter mDebugFpsCounter;

    private Scene mScene;

    private boolean mSceneCreated;
    private Component mContentComponent;

    /**
     * Fixed scene width. A value of 0 or less means the width measured by the layout is used.
     */
    private int mSceneViewWidth;
    private int mSceneViewHeight;

    /**
     * Incremented on each onDraw and read through getDrawCount.
     */
    private int mDrawCount;
    private boolean mDebugDrawEveryOther;

    /**
     * Weak references to every component seen since setupFindingMemoryLeaks. It stays null until
     * then, which turns off the leak count in destroy.
     */
    private List<WeakReference<Component>> mDebugLiveComponents;

    /**
     * Created on first use by getEventBlockingView and then reused.
     */
    private EventBlockingView mEventBlockingView;

    private boolean mProxyViewTestingSetup;

    public SceneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public SceneView(Context context) {
        super(context);
        init(context, null);
    }

    public SceneView(Context context, Scene scene) {
        super(context);
        init(context, scene);
    }

    private void init(Context context, Scene scene) {
        // A null scene falls back to newScene(), which subclasses can override. The scene gets its
        // context and this view before anything else touches it.
        mScene = scene == null ? newScene() : scene;
        mScene.setContext(context);
        mScene.setView(this);
        // ViewGroups skip onDraw by default, and this turns it back on so the scene is drawn.
        setWillNotDraw(false);
    }

    /**
     * Unless set to something greater than 0, the width measured by the layout is used
     */
    public final void setSceneViewWidth(int sceneViewWidth) {
        mSceneViewWidth = sceneViewWidth;
        requestLayout();
    }

    /**
     * Unless set to something greater than 0, the height measured by the layout is used
     */
    public final void setSceneViewHeight(int sceneViewHeight) {
        mSceneViewHeight = sceneViewHeight;
        requestLayout();
    }

    public final Scene getScene() {
        return mScene;
    }

    public final boolean isSceneCreated() {
        return mSceneCreated;
    }

    /**
     * The content is added to the scene only at scene creation, so it has to be set before the
     * first layout that changes the bounds.
     */
    public final void setContentComponent(Component contentComponent) {
        mContentComponent = contentComponent;
    }

    public final void setDrawInvalidatedRegion(boolean drawInvalidatedRegion) {
        mDebugDrawInvalidatedRegion = drawInvalidatedRegion;
    }

    public final void setFpsCounter(FpsCounter fpsCounter) {
        mDebugFpsCounter = fpsCounter;
    }

    public final void setupFindingMemoryLeaks() {
        // Seeds the list with the current tree, then tracks every component added later. Removals
        // need no bookkeeping, because a weak reference clears itself once its component is
        // collected.
        mDebugLiveComponents = new ArrayList<WeakReference<Component>>();
        gatherAllComponentsWeakly(mDebugLiveComponents, mScene);
        mScene.getListeners().addHierarchyChangeListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentRemoved(Component component, Component removedFrom) {
            }

            @Override
            public void onComponentAdded(Component component, Component addedTo) {
                mDebugLiveComponents.add(new WeakReference<Component>(component));
            }
        });
    }

    /**
     * Only logs counts if setupFindingMemoryLeaks ran earlier; otherwise this is a plain destroy.
     */
    public final void findMemoryLeaks() {
        destroy();
    }

    public final int getDrawCount() {
        return mDrawCount;
    }

    public final Accessibility setupAccessibility() {
        Accessibility accessibility = new Accessibility(getContext());
        mScene.setAccessibility(accessibility);
        // The first call to getEventBlockingView adds the event-blocking child to this view.
        accessibility.attachTo(getEventBlockingView());
        return accessibility;
    }

    public final void destroyAccessibility() {
        if (mScene.getAccessibility() != null) {
            mScene.getAccessibility().detach();
            mScene.setAccessibility(null);
        }
    }

    public final boolean isAccessibilitySetup() {
        return mScene.getAccessibility() != null;
    }

    public final ViewWrappersRoot setupViewWrappers() {
        // Any existing root is detached first, so the scene holds at most one view-wrapper root.
        if (isViewWrappersSetup()) {
            destroyViewWrappers();
        }
        ViewWrappersRoot viewWrappersRoot = new ViewWrappersRoot(getContext());
        viewWrappersRoot.attachTo(getEventBlockingView());
        mScene.setViewWrappersRoot(viewWrappersRoot);
        return viewWrappersRoot;
    }

    public final void destroyViewWrappers() {
        ViewWrappersRoot viewWrappersRoot = mScene.getViewWrappersRoot();
        if (viewWrappersRoot != null) {
            viewWrappersRoot.detach();
            mScene.setViewWrappersRoot(null);
        }
    }

    public final boolean isViewWrappersSetup() {
        return mScene.getViewWrappersRoot() != null;
    }

    public final void setupProxyViewTesting() {
        setupProxyViewTesting(new ProxyViewRoot(getContext(), mScene));
    }

    public final void setupProxyViewTesting(int proxyAreas) {
        setupProxyViewTesting(new ProxyViewRoot(getContext(), mScene, proxyAreas));
    }

    public final void setupProxyViewTesting(ProxyViewRoot proxyViewRoot) {
        // The proxy root is added as a direct child of this layout, not under the event-blocking
        // child.
        addView(proxyViewRoot);
        mProxyViewTestingSetup = true;
    }

    public final boolean isProxyViewTestingSetup() {
        return mProxyViewTestingSetup;
    }

    public void destroy() {
        if (mDebugLiveComponents != null) {
            // Requesting a collection first means the counter's before-count, taken in its
            // constructor, covers only components still reachable.
            System.gc();
            // A main-looper handler is used so this works whether or not the view is attached.
            // The counter records live components now, before performDestroy runs.
            new Handler(Looper.getMainLooper()).post(new LiveComponentsCounter(mDebugLiveComponents));
        }
        performDestroy();
    }

    /**
     * Accessibility and view wrappers are detached before the scene is destroyed. mScene is then
     * replaced by a plain Scene, so getScene and event forwarding still have an object after
     * destroy. mSceneCreated keeps its value.
     */
    private void performDestroy() {
        mContentComponent = null;
        destroyAccessibility();
        destroyViewWrappers();
        mScene.destroy();
        mScene = new Scene();
    }

    /**
     * Pre-order depth-first walk: each component is added before its children, so a root with two
     * leaf children yields three entries.
     */
    private static void gatherAllComponentsWeakly(List<WeakReference<Component>> list, Component component) {
        list.add(new WeakReference<Component>(component));
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            gatherAllComponentsWeakly(list, component.getChild(i));
        }
    }

    protected final ViewGroup getEventBlockingView() {
        if (mEventBlockingView == null) {
            mEventBlockingView = new EventBlockingView(getContext());
            addView(mEventBlockingView);
        }
        return mEventBlockingView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super measures only when at least one side has no override. With both sides set, the
        // overrides alone decide the size.
        if (mSceneViewWidth <= 0 || mSceneViewHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int widthToUse = getMeasuredWidth();
        int heightToUse = getMeasuredHeight();
        // An override replaces only its own side. The result is then rounded up to an even number,
        // so 301 becomes 302 and 300 stays 300.
        if (mSceneViewWidth > 0) {
            widthToUse = mSceneViewWidth;
        }
        if (mSceneViewHeight > 0) {
            heightToUse = mSceneViewHeight;
        }
        // Odd dimensions are rounded up so width and height are always even.
        setMeasuredDimension((widthToUse + 1) & ~1, (heightToUse + 1) & ~1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds changed. The old size is read before setSize, so size-change
        // callbacks receive the previous values.
        if (changed) {
            int width = getWidth();
            int height = getHeight();
            int oldWidth = (int) mScene.getWidth();
            int oldHeight = (int) mScene.getHeight();
            mScene.setSize(width, height);
            // The scene's position is the view center, for example (150, 100) for a 300 x 200
            // view.
            mScene.setPosition((int) (width * 0.5f), (int) (height * 0.5f));

            // On the first change, the subclass hook runs before the scene dispatch. The content
            // component is added after both, so it is absent from the tree during creation
            // callbacks.
            if (!mSceneCreated) {
                mSceneCreated = true;
                onSceneCreated(mScene, width, height);
                mScene.dispatchSceneCreated(
                        width,
                        height
                );
                if (mContentComponent != null) {
                    mScene.addChild(mContentComponent);
                }
            } else {
                // On later changes, the subclass hook runs first, then the change is dispatched to
                // the scene's components.
                onSceneSizeChanged(
                        mScene,
                        oldWidth,
                        oldHeight,
                        width,
                        height);
                mScene.dispatchSceneSizeChanged(
                        oldWidth,
                        oldHeight,
                        width,
                        height
                );
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scene's return value decides whether this view keeps receiving the rest of the
        // gesture.
        return mScene.dispatchTouchEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return mScene.dispatchHoverEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        mScene.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawCount++;
        mScene.draw(canvas);
    }

    /**
     * init uses this factory when no scene is passed in.
     */
    protected Scene newScene() {
        return new Scene();
    }

    protected void onSceneCreated(Scene scene, int width, int height) {
        //Implement if needed
    }

    protected void onSceneSizeChanged(Scene scene, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        //Implement if needed
    }

    /**
     * Child that carries the accessibility and view-wrapper views. It draws nothing, never
     * consumes touch or generic motion events, and reports no pending layout.
     */
    protected static class EventBlockingView extends FrameLayout {
        public EventBlockingView(Context context) {
            super(context);
        }

        @Override
        public boolean isLayoutRequested() {
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return false;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            //Intentionally empty
        }

        @Override
        public void draw(Canvas canvas) {
            //Intentionally empty
        }

    }

    /**
     * Counts live components at construction, inside destroy and before the scene is torn down.
     * Later, on the main thread, it requests another collection and logs each component still
     * reachable, plus both totals.
     */
    private static class LiveComponentsCounter implements Runnable {

        private int mNbrLiveComponentsBefore;
        private final List<WeakReference<Component>> mLiveComponents;

        public LiveComponentsCounter(List<WeakReference<Component>> liveComponents) {
            mLiveComponents = liveComponents;
            for (int i = 0; i < mLiveComponents.size(); i++) {
                Component liveComponent = mLiveComponents.get(i).get();
                if (liveComponent != null) {
                    mNbrLiveComponentsBefore++;
                }
            }
        }

        @Override
        public void run() {
            // This runs on the main thread, so both sleeps hold that thread: 200 ms before the
            // second collection and 10 s afterwards to leave time for a heap dump.
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
                //Not important
            }
            System.gc();

            int nbrLiveComponentsAfter = 0;
            for (int i = 0; i < mLiveComponents.size(); i++) {
                Component liveComponent = mLiveComponents.get(i).get();
                if (liveComponent != null) {
                    nbrLiveComponentsAfter++;
                    Logx.Short.d("Live component: " + liveComponent);
                }
            }

            Logx.Short.d("Live components before destroy: " + mNbrLiveComponentsBefore);
            Logx.Short.d("Live components after destroy: " + nbrLiveComponentsAfter);
            Logx.Short.d("Waiting 10 seconds, allowing user to create a heap dump");

            try {
                Thread.sleep(10000);
            } catch (InterruptedException ignored) {
                //Not important
            }
            Logx.Short.d("Finished, allowing process to stop");
        }
    }

}
