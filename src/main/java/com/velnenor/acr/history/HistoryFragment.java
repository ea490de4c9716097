package com.velnenor.acr.history;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.ApplicationInitializer;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.acr.setup.ServerApiInitAsyncTask;
import com.velnenor.acr.setup.ServerApiInitListener;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.models.Paging;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The History list fragment. This Fragment shows a list of recently tracked items.
 */
public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    public static final String TAG = "historyFragment";

    /**
     * Page size sent with every history request, so each fetch asks the server for up to 25
     * entries.
     */
    private static final int DEFAULT_HISTORY_PAGE_ITEMS = 25;

    public static final String TOTAL_PAGES_KEY = "totalPages";

    public static final String LAST_READ_KEY = "lastRead";

    public static final String PAGE_SIZE_KEY = "pageSize";

    /**
     * Paging counters are copied from the server's paging block and saved in onSaveInstanceState.
     * A value of 0 means no page has been read yet.
     */
    private int mTotalPages = 0;

    /**
     * Stays 0 until a page arrives. The failure path and the empty view both use 0 to mean
     * "nothing shown yet".
     */
    private int mLastReadPage = 0;

    private int mPageSize = 0;

    public static final int FIRST_PAGE = 1;

    private boolean mUserApiInitialized;

    private HistoryManager mManager;

    /**
     * Allows only one history request at a time. It is set before the request starts and cleared
     * in its callback, so extra calls made meanwhile are dropped, not queued.
     */
    private boolean mReadingPage = false;

    /**
     * Set when onResume cleared the list while a request was pending. The pending response is
     * then dropped and page 1 is requested instead.
     */
    private boolean mReloadPending = false;

    private ServerApiInitListener mInitListener = new ServerApiInitListener() {

        @Override
        public void onInitResultReceived(ApplicationInitializer.InitializationResult result) {
            // Any result other than UnexpectedError resets paging and reloads from the first page
            // into a new adapter, as long as the fragment is still attached.
            if (result != ApplicationInitializer.InitializationResult.UnexpectedError
                    && getActivity() != null) {
                // Reset to 0 so that if the first page fails, the callback still shows the empty
                // view.
                mLastReadPage = 0;
                //Clear up empty view in case it is still showing
                hideEmptyView();
                showLoadingView();
                setUpListView();
                //Start refreshing the page
                reloadFirstPage();
            }
        }

        @Override
        public void onInitCompleted() {
            // Do nothing
        }

    };

    /**
     * Creates a new instance of the HistoryFragment.
     *
     * @return new instance of HistoryFragment.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    /**
     * Sets the correct layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_view, container, false);
        setHistoryDescription(view);
        return view;
    }

    /**
     * Use this method when the fragment has been initialized.
     * Initialize some variables and set ListView if data exists
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mManager = AcrApplication.getHistoryManager();
        // Snapshot of the init state. onResume compares against it to detect a change while
        // paused.
        mUserApiInitialized = UserApiManager.isInitialized();
        if (savedInstanceState != null) {
            mTotalPages = savedInstanceState.getInt(TOTAL_PAGES_KEY);
            mLastReadPage = savedInstanceState.getInt(LAST_READ_KEY);
            mPageSize = savedInstanceState.getInt(PAGE_SIZE_KEY);
        }
        // A saved state restores only the counters, not the adapter, so the list is rebuilt and
        // page 1 requested again. A first start with no page read also loads.
        if (mLastReadPage == 0 || savedInstanceState != null) {
            setUpListView();
            requestHistoryPage(FIRST_PAGE);
        }

        // The init task runs in the background, and mInitListener reloads the list when it
        // reports.
        if (!mUserApiInitialized) {
            reInitApis();
        }
    }

    /**
     * Updates the empty history description when the user is connected to Facebook
     */
    private void setHistoryDescription(View historyView) {
        if (historyView != null) {
            boolean isFacebookConnected = Settings.isFacebookConnected(getActivity());
            TextView historyDescription = (TextView) historyView
                    .findViewById(R.id.history_no_history_description2);
            if (historyDescription != null && isFacebookConnected) {
                historyDescription
                        .setText(getString(R.string.no_history_explanation_when_logged_in));
            }
        }
    }

    /**
     * Reloads the history when the user API initialization state has changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the init state flipped since the last check. The adapter is cleared
        // first so page 1 is not appended after the old entries.
        if (mUserApiInitialized != UserApiManager.isInitialized()) {
            mUserApiInitialized = UserApiManager.isInitialized();
            HistoryAdapter adapter = getHistoryAdapter();
            if (adapter != null) {
                adapter.clearAll();
            }
            reloadFirstPage();
        }
    }

    /**
     * Save state for paging
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TOTAL_PAGES_KEY, mTotalPages);
        outState.putInt(LAST_READ_KEY, mLastReadPage);
        outState.putInt(PAGE_SIZE_KEY, mPageSize);
    }

    /**
     * Requests page 1 for a list that was just cleared. While a request is pending, it is marked in
     * mReloadPending and issued once that request finishes.
     */
    private void reloadFirstPage() {
        if (mReadingPage) {
            mReloadPending = true;
        } else {
            requestHistoryPage(FIRST_PAGE);
        }
    }

    /**
     * Kick off a background task to request the next history page
     *
     * @param page The request page
     */
    private synchronized void requestHistoryPage(int page) {
        // A call made while a request is pending returns without doing anything. A reload of a
        // cleared list goes through reloadFirstPage instead, which waits for it.
        if (mManager != null && !mReadingPage) {
            mReadingPage = true;
            mManager.restoreHistory(GetActivities.Type.TV, new HistoryRequest.RequestListener() {

                @Override
                public void onRequestFinished(HistoryRequest request) {
                    if (mReloadPending) {
                        // The list was cleared after this request started, so load page 1.
                        mReloadPending = false;
                        mReadingPage = false;
                        requestHistoryPage(FIRST_PAGE);
                        return;
                    }
                    if (request != null) {
                        Object result = request.getResultObject();
                        if (result instanceof UserActivities) {
                            List<UserActivityData> actData =
                                    ((UserActivities)result).data;
                            Paging paging = ((UserActivities)result).paging;
                            // Paging is stored before addItemsToList because that method reads
                            // mLastReadPage to choose between the empty and loading views. Without
                            // paging, the items are not added.
                            if (paging != null) {
                                mTotalPages = paging.getPages();
                                mPageSize = paging.getPageSize();
                                mLastReadPage = paging.getPage();
                                addItemsToList(actData);
                            }
                        } else {
                            // A failed result shows the empty view only when nothing was read yet.
                            // A failed later page leaves the existing list as it is.
                            if (mLastReadPage == 0) {
                                hideLoadingView();
                                showEmptyView();
                            }
                        }
                    }
                    // Cleared even when request is null, so later pages and reloads are not
                    // blocked.
                    mReadingPage = false;
                }

            }, page, DEFAULT_HISTORY_PAGE_ITEMS);
        }
    }

    /**
     * Sets up the ListView and its adapter
     */
    protected void setUpListView() {
        // Needs an attached activity. The list lives in the activity's layout, not in this
        // fragment's view.
        ListView listView = (ListView)getActivity()
                .findViewById(R.id.loader_fragment_main_view);
        if (listView != null) {
            HistoryAdapter adapter = new HistoryAdapter(
                    (MacaronActivity)getActivity(), R.layout.list_entry);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            listView.setOnScrollListener(this);
        }
    }

    /**
     * Called when ListView item is clicked. Shows details about the tracked item
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the adapter range are ignored.
        if (parent != null && position >= 0 && position < parent.getCount()) {
            Object item = parent.getItemAtPosition(position);

            if (item instanceof UserActivityData) {
                UserActivityData data = (UserActivityData)item;
                // Entries without a full link have no details screen and do nothing when clicked.
                if (data.object != null && data.object.fullLink != null) {
                    Intent intent = new Intent(getActivity(), ProgramDetailsActivity.class);
                    intent.putExtra("URL_KEY", data.object.fullLink.href);
                    intent.putExtra("URL_CONTENT_TYPE_KEY",
                            data.object.fullLink.type);
                    intent.putExtra("EXTRA_TITLE", data.object.title);
                    if (!TextUtils.isEmpty(data.object.teleportId)) {
                        intent.putExtra("TELEPORT_ID", data.object.teleportId);
                    }
                    intent.putExtra("top_level_activity_id",
                            DrawerItem.DrawerId.DRAWER_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Called when ListView item is long-clicked. Starts a dialog asking if
     * the user wants to delete this activity from server.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != null && position >= 0 && position < parent.getCount()) {
            Object item = parent.getItemAtPosition(position);

            if (item instanceof UserActivityData) {
                UserActivityData data = (UserActivityData)item;
                HistoryRemoveEntryDialogFragment removeEntryDialog =
                        new HistoryRemoveEntryDialogFragment();
                removeEntryDialog.setActivityData(data);
                removeEntryDialog.show(getFragmentManager(), "RemoveEntryDialog");

            }
        }
        // Always consumes the long press, even when no dialog was shown, so no click follows it.
        return true;
    }

    /**
     * Called when ListView scroll state has changed.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // no-op
    }

    /**
     * Listener for receiving ListView scroll events. Kicks off background request
     * if we are at the bottom of the List.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Loads the next page while fewer than one page of rows remains below the visible window.
        // Example: 50 rows, mPageSize 25, first 20, visible 8 gives 20 + 8 + 25 = 53 > 50, so page
        // mLastReadPage + 1 is requested. Before the first response mTotalPages is 0, so nothing
        // is requested.
        if (firstVisibleItem + visibleItemCount + mPageSize > totalItemCount
                && mLastReadPage < mTotalPages && !mReadingPage) {
            requestHistoryPage(mLastReadPage + 1);
        }
    }

    /**
     * Called when user removes all items from Tracklist
     */
    public void deleteAllItems() {
        final HistoryAdapter adapter = getHistoryAdapter();
        Activity activity = getActivity();
        // The application context is captured so the failure toast can still be shown if the
        // fragment is detached before the callback runs.
        final Context activityContext = activity != null ? activity.getApplicationContext() : null;
        if (adapter != null) {
            // Rows stay disabled while the delete runs. They are cleared on success and re-enabled
            // on any other state. If request is null they stay disabled.
            adapter.disableAllItems();

            // mManager is set in onActivityCreated, so this must not be called before that.
            mManager.clearAllHistory(GetActivities.Type.TV, new HistoryRequest.RequestListener() {

                @Override
                public void onRequestFinished(HistoryRequest request) {
                    if (request != null) {
                        HistoryRequest.RequestState state = request.getState();
                        if (state == HistoryRequest.RequestState.SUCCESS) {
                            adapter.clearAll();
                            showEmptyView();
                        } else {
                            if (activityContext != null) {
                                String toastText = activityContext.getResources().getString(
                                        R.string.toast_history_delete_fail, "");
                                Toast.makeText(activityContext, toastText, Toast.LENGTH_LONG)
                                        .show();
                            }
                            adapter.enableAllItems();
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes a single activity from the history.
     *
     * @param data The activity to delete
     */
    public void deleteItem(final UserActivityData data) {
        if (data != null) {
            final HistoryAdapter adapter = getHistoryAdapter();
            Activity activity = getActivity();
            final Context activityContext = activity != null ? activity.getApplicationContext()
                    : null;
            if (adapter != null) {
                // Only this row is disabled until the server answers. It is removed on success and
                // re-enabled on failure.
                adapter.disableItem(data);

                mManager.deleteActivity(data, new HistoryRequest.RequestListener() {

                    @Override
                    public void onRequestFinished(HistoryRequest request) {
                        if (request != null) {
                            HistoryRequest.RequestState state = request.getState();
                            if (state == HistoryRequest.RequestState.SUCCESS) {
                                adapter.removeActivity(data);
                                // Removing the last remaining row switches to the empty view
                                // without reloading.
                                if (adapter.getCount() == 0) {
                                    showEmptyView();
                                }
                            } else {
                                if (activityContext != null) {
                                    String toastText = activityContext.getResources().getString(
                                            R.string.toast_history_delete_fail, "");
                                    Toast.makeText(activityContext, toastText, Toast.LENGTH_LONG)
                                            .show();
                                }
                                adapter.enableItem(data);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds items to the ListView
     *
     * @param data The list of items to add
     */
    protected void addItemsToList(List<UserActivityData> data) {
        // Only ArrayList data is added. Another List type, or null, skips straight to the
        // loading-view check.
        if (data != null && data instanceof ArrayList<?>) {
            // An empty first page shows the empty view. An empty later page changes nothing.
            if (data.size() == 0 && mLastReadPage == FIRST_PAGE) {
                showEmptyView();
            } else if (data.size() > 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    hideEmptyView();
                    hideLoadingView();
                    HistoryAdapter adapter = getHistoryAdapter();
                    if (adapter != null) {
                        //add next page of data
                        adapter.addActivities(data);
                    }
                }
            }
        }
        // In case we don't have anything to show yet, we should hide the loading view
        if (mLastReadPage == FIRST_PAGE) {
            hideLoadingView();
        }
    }

    /**
     * Hides loading view
     */
    protected void hideLoadingView() {
        View v = getView();
        View loading = null;
        if (v != null) {
            loading = v.findViewById(R.id.loading_view);
        }
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows loading view
     */
    protected void showLoadingView() {
        View v = getView();
        View loading = null;
        if (v != null) {
            loading = v.findViewById(R.id.loading_view);
        }
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the view that explains about an empty history list
     */
    protected void showEmptyView() {
        Activity activity = getActivity();
        if (activity != null) {
            View empty = activity.findViewById(R.id.history_no_history_text_container);
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the view that explains about an empty history list
     */
    protected void hideEmptyView() {
        Activity activity = getActivity();
        if (activity != null) {
            View empty = activity.findViewById(R.id.history_no_history_text_container);
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
        }
    }

    private HistoryAdapter getHistoryAdapter() {
        // Requires an attached activity. Returns null when the list view is missing or has no
        // adapter yet.
        AbsListView list = (AbsListView)getActivity()
                .findViewById(R.id.loader_fragment_main_view);
        return list != null ? (HistoryAdapter)list.getAdapter() : null;
    }

    /**
     * Starts the server API init in the background. mInitListener handles the result.
     */
    private void reInitApis() {
        Activity activity = getActivity();
        if (activity != null) {
            new ServerApiInitAsyncTask((AcrApplication)activity.getApplication(),
                    mInitListener).execute();
        }
    }

}
