package com.velnenor.flix.components.viewwrapper;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The ViewWrappersRoot is a base class which is used in order to organize and group :class:`ViewWrappers <.ViewWrapper>`
 * and handle their focus.
 * 
 * ViewWrapperRoot forms a focused root within each a set of :class:`ViewWrappers <.ViewWrapper>` can recieve focus.
 * It should be used in combination with :class:`.ViewWrappersRoot.RootView`. 
 * 
 * In order to add :class:`ViewWrappers <.ViewWrapper>` to a :class:`ViewWrappersRoot`, the method :meth:`.ViewWrappersRoot.addComponent` 
 * must be used. The :class:`ViewWrappers <.ViewWrapper>` will then be added to the :class:`.ViewWrappersRoot.RootView` set in the constructor. The 
 * :meth:`.ViewWrappersRoot.removeComponent` method can be used in order to remove added :class:`ViewWrappers <.ViewWrapper>` from the ViewWrappersRoot.
 * 
 * In order to handle focused :class:`.ViewWrapper` the method :meth:`.ViewWrapperRoot.focus` must be used. A added :class:`.ViewWrapper` may also be removed
 * if it was focused. Focused :class:`ViewWrappers <.ViewWrapper>` can also be unfocused by the framework, that is, Android and/or Flix is able to move the 
 * focus to a different View due to the :meth:`.View.focusSearch` algorithm.
 * 
 * @see ViewWrapper
 */
public class ViewWrappersRoot {

    /**
     * Event that is used when a wrapped view has lost focus
     */
    public static final int EVENT_DEFOCUSED = 0;
    /**
     * Event that is used when a wrapped view has gained the focus.
     */
    public static final int EVENT_FOCUSED = 1;
    /**
     * Event that is used when the focus has been moved within a wrapped view.
     */
    public static final int EVENT_MOVED_FOCUS = 2;
    /**
     * Event that is used when the focus has been lost entirely for a wrapped view.
     */
    public static final int EVENT_LOST_FOCUS = 3;

    protected RootView mRootView;
    /**
     * Keys are the wrapped views themselves, not their containers. findViewWrapper maps any
     * descendant back to its key through findWrappedView. Every access synchronizes on this map,
     * including the measure and layout passes that iterate it.
     */
    protected HashMap<View, ViewWrapper> mViewWrapperMap = new HashMap<View, ViewWrapper>();
    protected ViewWrapperFocusListener mFocusListener;

    /**
     * Constructor for a ViewWrappersRoot
     * 
     * @param context The Android context
     */
    public ViewWrappersRoot(Context context) {
        mRootView = new RootView(context);
        // newFocus is null when focus has left this view tree entirely. That case is treated as a
        // lost focus, so descendants are blocked again and EVENT_LOST_FOCUS is sent.
        mRootView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus == null) {
                    clearFocus();
                }
            }
        });
    }

    /**
     * Retreives the :class:`RootView` associated with the ViewWrappersRoot
     * 
     * @return the :class:`RootView` associated with the ViewWrappersRoot
     */
    public RootView getRootView() {
        return mRootView;
    }

    /**
     * Attaches this :class:`RootView` to the specified :class:`ViewGroup`
     */
    public void attachTo(ViewGroup view) {
        view.addView(mRootView);
    }

    /**
     * Detaches this :class:`RootView` from its :class:`ViewGroup`
     */
    public void detach() {
        if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    /**
     * Adds a :class:`ViewWrapper` as a component to this :class:`ViewWrapperRoot`.
     * 
     * @param component - the :class:`ViewWrapper` to be added
     * 
     * @return true if the container of the :class:`ViewWrapper` was added to this ViewWrappersRoot
     */
    public boolean addComponent(ViewWrapper component) {
        boolean added = true;
        View wrappedView = component.getView();
        // The wrapper is registered before the container check below, so the map entry exists even
        // when this method returns false.
        synchronized (mViewWrapperMap) {
            mViewWrapperMap.put(wrappedView, component);
        }
        if (wrappedView instanceof AppWidgetHostView) {
            // Clear the root namespace flag of widget host views through reflection
            try {
                // The method is looked up on View.class, where it is declared, because
                // getDeclaredMethod does not search superclasses. Any failure in the lookup or the
                // call is swallowed, and the view is then added with its flag unchanged.
                Method setIsRootNamespace = View.class.getDeclaredMethod("setIsRootNamespace", boolean.class);
                setIsRootNamespace.invoke(wrappedView, false);
            } catch (NoSuchMethodException e) {
                // Fall-through
            } catch (IllegalAccessException e) {
                // Fall-through
            } catch (InvocationTargetException e) {
                // Fall-through
            }
        }
        ViewGroup container = component.getContainer();
        // A container that already has a parent is not added again, because ViewGroup.addView
        // rejects a child that has a parent. False reports that case.
        if (container.getParent() == null) {
            mRootView.addView(container);
        } else {
            added = false;
        }
        return added;
    }

    /**
     * Removes a :class:`ViewWrapper` as a component from this :class:`ViewWrapperRoot`.
     * 
     * @param component - the :class:`ViewWrapper` to be removed
     */
    public void removeComponent(ViewWrapper component) {
        View wrappedView = component.getView();
        ViewGroup container = component.getContainer();

        // The wrapped view is detached from its container first, so it has no parent afterwards
        // and can be added elsewhere.
        container.removeView(wrappedView);
        mRootView.removeView(container);

        synchronized (mViewWrapperMap) {
            mViewWrapperMap.remove(wrappedView);
        }
    }

    /**
     * Sets the :class:`ViewWrapper` as focused
     * 
     * @param component - The :class:`ViewWrapper` to be focused
     */
    public boolean focus(ViewWrapper component) {
        return mRootView.setFocus(component.getView());
    }

    /**
     * Sets the :class:`ViewWrapper` as focused
     * 
     * @param component - The :class:`ViewWrapper` to be focused
     * @param focusDirection - The focus direction to use for gaining the focus (FOCUS_UP|FOCUS_DOWN|FOCUS_LEFT|FOCUS_RIGHT|FOCUS_FORWARD)
     */
    public boolean focus(ViewWrapper component, int focusDirection) {
        return mRootView.setFocus(component.getView(), focusDirection);
    }

    /**
     * Removes the focus from the current :class:`ViewWrapper`.
     * 
     * @param focusDirection - The focus direction used for taking the focus 
     */
    public void defocus(int focusDirection) {
        mRootView.setFocus(null, focusDirection);
    }

    /**
     * Removes the focus from the current :class:`ViewWrapper`.
     */
    public void clearFocus() {
        mRootView.focusLost();
    }

    /**
     * Keeps the focus from being blocked the next time a focus search leaves the current :class:`ViewWrapper`.
     */
    public void returnFocus() {
        mRootView.returnFocus();
    }

    /**
     * Sets a listener for the :class:`ViewWrapperRoot`.
     * 
     * @param focusListener - The listener to be used for monitoring focus changes 
     */
    public void setFocusListener(ViewWrapperFocusListener focusListener) {
        mFocusListener = focusListener;
    }

    /**
     * Returns the :class:`ViewWrapper` that contains the specified "Android" :class:`View`.
     * 
     * @param subView - An "Android" :class:`View` that specifies the :class:`ViewWrapper`.
     * 
     * @return :class:`ViewWrapper` that has the specified "Android" :class:`View` as a sub view. 
     */
    public ViewWrapper findViewWrapper(View subView) {
        synchronized (mViewWrapperMap) {
            // Yields null when subView is not inside any ViewWrapperContainer, because
            // findWrappedView then returns null.
            return mViewWrapperMap.get(mRootView.findWrappedView(subView));
        }
    }

    protected void notifyViewWrapperFocusEvent(int event, View previousFocusedView, int direction) {
        // Nothing is reported without a view. The wrapper may be null while the listener is still
        // called.
        if (previousFocusedView != null) {
            ViewWrapper component = findViewWrapper(previousFocusedView);
            if (component != null) {
                component.onViewWrapperFocusEvent(event, component, previousFocusedView, direction);
            }
            if (mFocusListener != null) {
                mFocusListener.onViewWrapperFocusEvent(this, event, component, previousFocusedView, direction);
            }
        }
    }

    /**
     * Specifies the view in which to focus search into.
     */
    public class RootView extends ViewGroup {

        protected View mFocusedBaseView;
        protected boolean mReturnFocus;

        /**
         * Constructor for RootView.
         *
         * @param context The Android context
         */
        public RootView(Context context) {
            super(context);
            init();
        }

        private void init() {
            setWillNotDraw(true);
            setWillNotCacheDrawing(true);
            // Descendants start blocked, so nothing under the root takes focus until setFocus
            // opens it.
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        protected boolean setFocus(View view) {
            return setFocus(view, View.FOCUS_DOWN);
        }

        protected boolean setFocus(View view, int focusDirection) {
            boolean focused = true;
            if (view != null) {
                // This must be set before requestFocus, or the request would be refused under
                // FOCUS_BLOCK_DESCENDANTS. If the request fails, descendants stay unblocked.
                setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                focused = view.requestFocus(focusDirection);
                if (focused) {
                    // After a successful request this is the newly focused view, and the event is
                    // reported for it.
                    View previouslyFocusedView = findFocus();
                    mFocusedBaseView = findWrappedView(previouslyFocusedView);
                    notifyViewWrapperFocusEvent(ViewWrappersRoot.EVENT_FOCUSED, previouslyFocusedView, focusDirection);
                }
            } else {
                // This is read before clearing, since findFocus no longer returns it afterwards.
                // This branch always returns true.
                View previouslyFocusedView = findFocus();
                clearAndBlockFocus();
                notifyViewWrapperFocusEvent(ViewWrappersRoot.EVENT_DEFOCUSED, previouslyFocusedView, focusDirection);
            }
            return focused;
        }

        protected void focusLost() {
            // Captured before clearAndBlockFocus sets mFocusedBaseView to null. The event carries
            // the wrapped base view, not the exact focused descendant.
            View view = mFocusedBaseView;
            clearAndBlockFocus();
            notifyViewWrapperFocusEvent(ViewWrappersRoot.EVENT_LOST_FOCUS, view, View.FOCUS_DOWN);
        }

        protected void returnFocus() {
            mReturnFocus = true;
        }

        private void clearAndBlockFocus() {
            // Descendants are blocked first, so the root already refuses descendant focus when it
            // clears the focus.
            blockFocus();
            super.clearFocus();
        }

        private void blockFocus() {
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mFocusedBaseView = null;
        }

        protected View findWrappedView(View view) {
            if (view != null) {
                // Walks up until the parent is a ViewWrapperContainer and returns that container's
                // direct child. Example: text inside layout inside container yields layout.
                // Reaching a null or non-View parent yields null.
                for (ViewParent parent = view.getParent(); !(parent instanceof ViewWrapper.ViewWrapperContainer); parent = parent.getParent()) {
                    if (parent == null || !(parent instanceof View)) {
                        view = null;
                        break;
                    } else {
                        view = (View)parent;
                    }
                }
            }
            return view;
        }

        @Override
        public View focusSearch(int direction) {
            View view = super.focusSearch(direction);
            return handleFocusSearch(null, view, direction);
        }

        @Override
        public View focusSearch(View focused, int direction) {
            View view = super.focusSearch(focused, direction);
            return handleFocusSearch(focused, view, direction);
        }

        protected View handleFocusSearch(View focused, View view, int direction) {
            // A search that lands on the already focused view counts as no move.
            if (focused == view) {
                view = null;
            } else if (view == null) {
                // Focus leaves with no next view. Unless returnFocus was called, descendants are
                // blocked once nothing in the root holds focus. mReturnFocus applies to one exit
                // only and is reset every time.
                notifyViewWrapperFocusEvent(ViewWrappersRoot.EVENT_DEFOCUSED, focused, direction);
                if (!mReturnFocus) {
                    if (findFocus() == null) {
                        blockFocus();
                    }
                }
                mReturnFocus = false;
            } else {
                View baseView = findWrappedView(view);
                // A null base view means first entry, which is accepted and recorded.
                if (mFocusedBaseView == null) {
                    mFocusedBaseView = baseView;
                    notifyViewWrapperFocusEvent(ViewWrappersRoot.EVENT_FOCUSED, view, direction);
                } else if (baseView != mFocusedBaseView) {
                    notifyViewWrapperFocusEvent(ViewWrappersRoot.EVENT_DEFOCUSED, focused, direction);
                    if (!mReturnFocus) {
                        if (findFocus() == null) {
                            blockFocus();
                        }
                    }
                    view = null;
                    mReturnFocus = false;
                } else {
                    notifyViewWrapperFocusEvent(ViewWrappersRoot.EVENT_MOVED_FOCUS, view, direction);
                }
            }
            return view;
        }

        @Override
        public boolean isLayoutRequested() {
            // Always reports no pending layout for the root itself. Wrapped views are handled
            // below according to their own flags.
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            synchronized (mViewWrapperMap) {
                for (Map.Entry<View, ViewWrapper> entry : mViewWrapperMap.entrySet()) {
                    // Only wrapped views with a pending layout are forwarded. The map stays locked
                    // for the whole pass, so add and remove on another thread wait.
                    if (entry.getKey().isLayoutRequested()) {
                        entry.getValue().handleOnMeasure();
                    }
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Children are not positioned here. Each ViewWrapper's handleOnLayout does that.
            synchronized (mViewWrapperMap) {
                for (Map.Entry<View, ViewWrapper> entry : mViewWrapperMap.entrySet()) {
                    if (entry.getKey().isLayoutRequested()) {
                        entry.getValue().handleOnLayout();
                    }
                }
            }
        }
    }

    /**
     * The listener interface for view wrapper focus events in the ViewWrappersRoot.
     */
    public interface ViewWrapperFocusListener {
        
        /**
         * This method is called when there occurs a focus event in the ViewWrappersRoot.
         *
         * @param viewWrappersRoot The ViewWrapperRoot that listens for focus changes 
         * @param focusEvent The focus event (EVENT_FOCUSED, EVENT_DEFOCUSED, EVENT_MOVED_FOCUS, EVENT_LOST_FOCUS)
         * @param viewWrapper The :class:`ViewWrapper` in focus
         * @param previouslyFocusedView The previously focused "Android" :class:`View`  
         * @param direction The focus direction (FOCUS_UP|FOCUS_DOWN|FOCUS_LEFT|FOCUS_RIGHT|FOCUS_FORWARD)
         */
        public void onViewWrapperFocusEvent(ViewWrappersRoot viewWrappersRoot, int focusEvent, ViewWrapper viewWrapper, View previouslyFocusedView, int direction);
    }
}
