package com.velnenor.acr.setup;

import android.app.Activity;
import android.database.DataSetObserver;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that listens to status changes from objects that implement
 * {@link com.velnenor.acr.setup.UiStateToggler.UiDataStateAdvisor} and sets the state
 * (enabled or disabled) of the UI element that {@link com.velnenor.acr.setup.UiStateToggler.ObservedUiHolder}
 * holds. But only when all {@link com.velnenor.acr.setup.UiStateToggler.UiDataStateAdvisor}
 * signal that the UI should be set to enabled the UI will be enabled. Implementations
 * of the {@link com.velnenor.acr.setup.UiStateToggler.UiDataStateAdvisor} are responsible
 * to send events on data changes that would cause side effects that would affects the UI.
 */
public class UiStateToggler extends DataSetObserver {

    /**
     * The UI is enabled only if every advisor here agrees. An empty list counts as agreement, so
     * the UI is enabled.
     */
    private List<UiDataStateAdvisor> mUiDataObserveables = new ArrayList<UiDataStateAdvisor>();
    private ObservedUiHolder mObservedUiHolder;

    /**
     * Constructor.
     */
    public UiStateToggler(ObservedUiHolder observedUiHolder) {
        mObservedUiHolder = observedUiHolder;
    }

    /**
     * Called every time data changes in one of the registered
     * {@link com.velnenor.acr.setup.UiStateToggler.UiDataStateAdvisor}'s.
     */
    @Override
    public void onChanged() {
        // Any change in a registered advisor's data re-evaluates all advisors, not just the one
        // that changed.
        setUiState();
    }

    /**
     * Called to check if the UI should be set to state enabled (true) or state disabled (false).
     */
    public void setUiState() {
        // Starts as enabled so that no advisors means enabled. The first advisor saying no ends
        // the scan.
        boolean uiStateEnabled = true;
        for (UiDataStateAdvisor uiDataObserveable : mUiDataObserveables) {
            if (!uiDataObserveable.shouldUiBeEnabled()) {
                uiStateEnabled = false;
                break;
            }
        }
        setUiFromMainThread(uiStateEnabled);
    }

    /**
     * Only the main thread should access
     * {@link com.velnenor.acr.setup.UiStateToggler.ObservedUiHolder#setUiEnable(boolean)}
     * therefor we need to dispatch like this.
     */
    private synchronized void setUiFromMainThread(final boolean enabled) {
        // With no activity attached, the update is dropped rather than queued. The next data
        // change recomputes the state.
        if (mObservedUiHolder.getActivity() != null) {
            mObservedUiHolder.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mObservedUiHolder.setUiEnable(enabled);
                }
            });
        }
    }

    /**
     * Register an object that implements
     * {@link com.velnenor.acr.setup.UiStateToggler.UiDataStateAdvisor}
     */
    public synchronized void addDataObserverSource(UiDataStateAdvisor uiDataObserveable) {
        mUiDataObserveables.add(uiDataObserveable);
        // This toggler becomes the observer of the source itself, so the source's changes arrive
        // in onChanged.
        uiDataObserveable.registerDataSetObserver(this);
    }

    /**
     * Remove an object that implements
     * {@link com.velnenor.acr.setup.UiStateToggler.UiDataStateAdvisor}
     */
    public synchronized void removeDataObserverSource(UiDataStateAdvisor uiDataObserveable) {
        // List.remove drops only the first match. An advisor added twice stays in the list once.
        mUiDataObserveables.remove(uiDataObserveable);
        uiDataObserveable.unRegisterDataSetObserver(this);
    }

    /**
     * Interface for holding side effected UI elements.
     */
    public interface ObservedUiHolder {
        /**
         * Always invoked on the main thread, through runOnUiThread.
         */
        public void setUiEnable(boolean enabled);
        public Activity getActivity();
    }

    /**
     * Interface to implement to start listening to data change
     * and tell if the data state allows a UI be set "enabled" or "disabled"
     */
    public interface UiDataStateAdvisor {
        public void registerDataSetObserver(DataSetObserver observer);
        public void unRegisterDataSetObserver(DataSetObserver observer);
        /**
         * Should return false if the side effected UI until the data state makes it possible
         * (for example if the user has to do more actions) or otherwise it should return true.
         * @return true if the UI should be set to state enabled. false if the UI should be disabled.
         */
        public boolean shouldUiBeEnabled();
    }

    /**
     * Pre made implementation of a
     * {@link com.velnenor.acr.setup.UiStateToggler.UiDataStateAdvisor}
     * that listens to data changes in an {@link android.widget.Adapter}.
     * If the adapter is not empty the UI should be enabled.
     */
    public static class AdapterUiDataStateAdvisor implements UiDataStateAdvisor {

        private final Adapter mAdapter;

        /**
         * Constructor
         */
        public AdapterUiDataStateAdvisor(Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unRegisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean shouldUiBeEnabled() {
            // Enabled as soon as the adapter holds at least one item.
            return !mAdapter.isEmpty();
        }

    }
}
