package com.velnenor.acr.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.Util;

/**
 * The {@link HistoryActivity} is responsible for handling the history.
 */
public class HistoryActivity extends MacaronActivity implements HistoryRemoveAllDialogFragment.HistoryRemoveAllDialogListener,
        HistoryRemoveEntryDialogFragment.HistoryRemoveEntryDialogListener {

    private static final String HISTORY_FILTER = "history_filter";

    // Reference to the {@link HistoryFragment} added to this activity.
    private HistoryFragment mHistoryFragment = null;
    private UiLifecycleHelper mUiHelper;

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState Reuses the existing state of the application
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // statusCallback is a field initializer, so it is already set here. Every lifecycle method
        // below calls super and then forwards to mUiHelper.
        mUiHelper = new UiLifecycleHelper(this, statusCallback);
        mUiHelper.onCreate(savedInstanceState);
        setTitle(R.string.drawer_history);
        // When offline, no layout, receiver or fragment is set up. mHistoryFragment then stays
        // null, so the remove dialog callbacks do nothing.
        if (Util.isOnline(this)) {
            setContentView(R.layout.history);
            registerReceiver(HISTORY_FILTER);
            // The fragment manager restores the fragment on re-creation, and adding another would
            // show two. The tag must match the one used in the add transaction below.
            if (savedInstanceState != null) {
                // If the activity is re-created, get the reference to previous fragment.
                mHistoryFragment =
                        (HistoryFragment) getFragmentManager().findFragmentByTag("historyFragment");
            } else {

                // This runs only on first creation, not when the activity is restored from saved
                // state.
                switchAccountNotificationText();

                // If the activity is created for the first time, create a new history fragment.
                mHistoryFragment = HistoryFragment.newInstance();
                getFragmentManager().beginTransaction().add(R.id.history, mHistoryFragment,
                        "historyFragment").commit();
            }
        } else {
            // redirect to NoNetworkActivity with current intent and finish
            Intent noNetworkIntent = new Intent(this, NoNetworkActivity.class);
            // The current intent travels along under "return-activity-intent", and this activity
            // finishes so it isn't left beneath the no-network screen.
            noNetworkIntent.putExtra("return-activity-intent", getIntent());
            startActivity(noNetworkIntent);
            finish();
        }
    }

    private void switchAccountNotificationText() {
        // Hide and show the account notification again.
        View accountNotificationPopup = findViewById(R.id.account_notification_details);
        if (accountNotificationPopup != null) {
            accountNotificationPopup.setVisibility(View.GONE);
            accountNotificationPopup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    public void onStart() {
        // A finish() from onCreate makes the system skip onStart, so the offline path never
        // reaches this lookup without the layout.
        super.onStart();
        // add progTeleportLayout to layout
        RelativeLayout activityHistoryLayout = (RelativeLayout) findViewById(R.id.history);
        activityHistoryLayout.addView(progTeleportLayout);
    }

    /**
     * The method which is called when creating the menu.
     *
     * @param menu the menu which is created.
     *
     * @return true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handle item selection
        if (item.getItemId() == R.id.menu_clear_history) {
            // Menu "Remove All" clicked.
            HistoryRemoveAllDialogFragment removeAllDialog = new HistoryRemoveAllDialogFragment();
            removeAllDialog.show(getFragmentManager(), "RemoveAllDialog");
            // Returning true marks the item as handled here.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Callback for {@link HistoryRemoveAllDialogFragment} in case confirmed to remove all, it
     * calls it forward to the {@link HistoryFragment} to delete all items from the list.
     */
    @Override
    public void onRemoveAllDialogPositiveClick() {
        if (mHistoryFragment != null) {
            mHistoryFragment.deleteAllItems();
        }
    }

    /**
     * Callback for {@link HistoryRemoveAllDialogFragment} in case canceled to remove all.
     */
    @Override
    public void onRemoveAllDialogNegativeClick() {
        //Nothing to do here, cancel does not need execution after it.
    }

    /**
     * Callback for {@link HistoryRemoveEntryDialogFragment} in case confirmed to remove one item,
     * it calls it forward to the {@link HistoryFragment} to delete only the item passed.
     */
    @Override
    public void onRemoveEntryDialogPositiveClick(UserActivityData userActivityData) {
        if (mHistoryFragment != null) {
            mHistoryFragment.deleteItem(userActivityData);
        }
    }

    /**
     * Callback for {@link HistoryRemoveEntryDialogFragment} in case cancel to remove one item.
     */
    @Override
    public void onRemoveEntryDialogNegativeClick() {
        //Nothing to do here, cancel does not need execution after it.
    }

    /**
     * Set the top level activity that should be started.
     *
     * @param topActivityIntent Intent.
     */
    @Override
    protected void setTopActivity(Intent topActivityIntent) {
        // Marks history as the top-level drawer entry on the intent passed in.
        topActivityIntent.putExtra("top_level_activity_id", DrawerItem.DrawerId.DRAWER_HISTORY);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mUiHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mUiHelper.onSaveInstanceState(bundle);
    }

    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // A closed session restarts this activity with its own intent. Null states and the
            // exception are ignored. Transitions are suppressed around both finish() and
            // startActivity().
            if (state != null && state.isClosed()) {
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        }
    };
}
