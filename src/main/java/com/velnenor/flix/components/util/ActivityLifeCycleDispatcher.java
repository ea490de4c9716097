/*
 * Forwards the Android lifecycle callbacks of one activity to a component tree. After register,
 * the Application calls this object for every activity in the app. Each callback ignores
 * activities other than the one given to the constructor. For that one activity it passes a type
 * constant to ComponentTreeDispatcher, which runs the shared ActivityLifeCycleCall on the root
 * component and then on every descendant. That call invokes the matching method on each component
 * that implements Listener; saved-state callbacks are not forwarded, and with auto-unregister the
 * dispatcher removes itself after the destroyed event.
 */
package com.velnenor.flix.components.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velnenor.flix.components.Component;

public class ActivityLifeCycleDispatcher implements Application.ActivityLifecycleCallbacks {

    protected final Component mComponent;
    protected final Activity mActivity;
    /**
     * One stateless call object is reused for every dispatch; it only reads the component and type
     * passed to it.
     */
    protected final ComponentTreeDispatcher.Call mCall = new ActivityLifeCycleCall();
    protected boolean mAutoUnregister;

    /**
     * Type codes passed through ComponentTreeDispatcher as the int type and decoded by
     * ActivityLifeCycleCall, so each must stay distinct.
     */
    protected static final int ON_ACTIVITY_CREATED = 0;
    protected static final int ON_ACTIVITY_STARTED = 1;
    protected static final int ON_ACTIVITY_RESUMED = 2;
    protected static final int ON_ACTIVITY_PAUSED = 3;
    protected static final int ON_ACTIVITY_STOPPED = 4;
    protected static final int ON_ACTIVITY_DESTROYED = 5;

    public static interface Listener {

        /**
         * Empty implementations of every callback, so a component can extend this and override
         * only the events it needs.
         */
        public abstract class Adapter implements Listener {

            @Override
            public void onActivityCreated() {
            }

            @Override
            public void onActivityStarted() {
            }

            @Override
            public void onActivityResumed() {
            }

            @Override
            public void onActivityPaused() {
            }

            @Override
            public void onActivityStopped() {
            }

            @Override
            public void onActivityDestroyed() {
            }

        }

        public void onActivityCreated();

        public void onActivityStarted();

        public void onActivityResumed();

        public void onActivityPaused();

        public void onActivityStopped();

        public void onActivityDestroyed();

    }

    public ActivityLifeCycleDispatcher(Component component, Activity activity) {
        mComponent = component;
        mActivity = activity;
    }

    /**
     * The Application only reports events that occur after registration, so register before the
     * lifecycle events of interest; an activity already created by then produces no created event
     * here.
     */
    public void register(boolean autoUnregister) {
        mAutoUnregister = autoUnregister;
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void unregister() {
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Identity comparison: the Application reports every activity in the process, and this
        // keeps only the single activity passed in.
        if (activity == mActivity) {
            ComponentTreeDispatcher.dispatch(mComponent, ON_ACTIVITY_CREATED, mCall);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == mActivity) {
            ComponentTreeDispatcher.dispatch(mComponent, ON_ACTIVITY_STARTED, mCall);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity) {
            ComponentTreeDispatcher.dispatch(mComponent, ON_ACTIVITY_RESUMED, mCall);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mActivity) {
            ComponentTreeDispatcher.dispatch(mComponent, ON_ACTIVITY_PAUSED, mCall);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == mActivity) {
            ComponentTreeDispatcher.dispatch(mComponent, ON_ACTIVITY_STOPPED, mCall);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            // Dispatch runs before unregistering so the tree still receives the destroyed event;
            // once unregistered, no further callbacks reach this object.
            ComponentTreeDispatcher.dispatch(mComponent, ON_ACTIVITY_DESTROYED, mCall);
            if (mAutoUnregister) {
                unregister();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    protected static class ActivityLifeCycleCall implements ComponentTreeDispatcher.Call {

        @Override
        public void execute(Component component, int type) {
            // Components that do not implement Listener are skipped, but ComponentTreeDispatcher
            // still visits their children. Unknown type codes, such as the -1 of the two-argument
            // dispatch, match no case and do nothing.
            if (component instanceof Listener) {
                switch (type) {
                    case ON_ACTIVITY_CREATED:
                        ((Listener)component).onActivityCreated();
                        break;
                    case ON_ACTIVITY_STARTED:
                        ((Listener)component).onActivityStarted();
                        break;
                    case ON_ACTIVITY_RESUMED:
                        ((Listener)component).onActivityResumed();
                        break;
                    case ON_ACTIVITY_PAUSED:
                        ((Listener)component).onActivityPaused();
                        break;
                    case ON_ACTIVITY_STOPPED:
                        ((Listener)component).onActivityStopped();
                        break;
                    case ON_ACTIVITY_DESTROYED:
                        ((Listener)component).onActivityDestroyed();
                        break;
                }
            }
        }
    }

}
