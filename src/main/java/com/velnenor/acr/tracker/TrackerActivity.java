/*
 * Runs the tracker screen and decides on every launch whether to show it. When offline it hands
 * over to the no-network screen. When online it checks service expiration, then setup, and hands
 * over to the matching screen if either fails. Otherwise it may launch the legal disclaimer,
 * attaches the tracker fragment and starts an SDK initialisation task. The task's listener
 * callbacks then either leave for an update, setup or failure screen, or enable tracking and, on
 * tablets, show an on-TV panel. A screen-bright wake lock is held from onStart to onStop, capped
 * by a timeout.
 */
package com.velnenor.acr.tracker;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.ApplicationInitializer;
import com.velnenor.acr.Config;
import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.ServerApiFailActivity;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.macaron.MacaronManager;
import com.velnenor.acr.macaron.MacaronMatch;
import com.velnenor.acr.models.DrawerWatchingItem;
import com.velnenor.acr.ontv.OnTvFragment;
import com.velnenor.acr.setup.ServiceExpirationActivity;
import com.velnenor.acr.setup.SetupActivity;
import com.velnenor.acr.util.ServiceExpirationUtil;
import com.velnenor.legal.LegalDisclaimerActivity;
import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.util.Util;

import java.util.Locale;

public class TrackerActivity extends MacaronActivity implements SdkInitializerListener {
    private static final String WAKELOCK_TAG = "Tracker screen bright";
    /**
     * Static so onCreate and onDestroy of different instances cannot interleave while both read
     * and replace the shared static mInitSdkTask.
     */
    private static final Object creationLock = new Object();
    private HandlerThread handlerThread;
    private TrackerFragment mTrackerFragment;
    /**
     * Becomes true only when the disclaimer request returns RESULT_OK; it is saved and restored
     * under the "disclaimer" key.
     */
    private boolean hasAccepted = false;
    private PowerManager.WakeLock mTrackerWakeLock;
    /**
     * Static, so the task outlives the activity that started it; each successful onCreate cancels
     * any earlier task before starting its own.
     */
    private static SdkInitializerAsyncTask mInitSdkTask;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        synchronized (creationLock) {
            // Window features must be requested before content is set, so this precedes
            // super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.tracker_view);
            View view = getWindow().getDecorView();
            view.setBackgroundColor(getResources().getColor(R.color.application_background_color));
            if (Util.isOnline(this)) {
                AcrApplication application = (AcrApplication) getApplication();
                // Redirects when the service is about to expire and the application has not yet
                // marked the notice read, or whenever it has already expired.
                if ((ServiceExpirationUtil.isAboutToExpire() && !application.isAlreadyRead())
                        || ServiceExpirationUtil.isExpired()) {
                    Intent intent = new Intent(this, ServiceExpirationActivity.class);
                    final Intent returnIntent = new Intent(this, TrackerActivity.class);
                    // The extra carries a fresh intent for this activity rather than the one that
                    // launched it.
                    intent.putExtra("return-activity-intent", returnIntent);
                    startActivity(intent);
                    finish();
                    // Returning here skips creating the wake lock, so mTrackerWakeLock stays null;
                    // aquireWakeLock and releaseWakeLock both check for null.
                    return;
                } else if (!application.checkSetup()) {
                    Intent intent = new Intent(this, SetupActivity.class);
                    final Intent returnIntent = new Intent(this, TrackerActivity.class);
                    intent.putExtra("return-activity-intent", returnIntent);
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    showLegalDisclaimerDialog(savedInstanceState);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    // After recreation the fragment manager has already restored the fragment
                    // under its tag; reusing it avoids stacking a second copy in the container.
                    mTrackerFragment = (TrackerFragment) fm.findFragmentByTag(
                            TrackerFragment.TAG);

                    if (mTrackerFragment == null) {
                        mTrackerFragment = TrackerFragment.newInstance();
                        fragmentTransaction.add(R.id.tracker_container, mTrackerFragment,
                                TrackerFragment.TAG);
                    }
                    // Committed even when nothing was added, which leaves an empty transaction.
                    fragmentTransaction.commit();
                    // Cancels a task left by an earlier instance so only one initialisation
                    // reports back.
                    if (mInitSdkTask != null) {
                        mInitSdkTask.cancel(true);
                    }
                    mInitSdkTask = new SdkInitializerAsyncTask(application, this);
                    mInitSdkTask.execute();
                    GoogleAnalyticsHelper.getInstance().trackActivityStart(this);
                }
            } else {
                Intent intent = new Intent(this, NoNetworkActivity.class);
                // Unlike the expiration and setup branches, the original launch intent is passed
                // on, and there is no return, so the wake lock below is still created.
                intent.putExtra("return-activity-intent", getIntent());
                startActivity(intent);
                finish();
            }
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(
                    Context.POWER_SERVICE);
            mTrackerWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKELOCK_TAG);
        }
    }

    private void showLegalDisclaimerDialog(Bundle savedInstanceState) {
        // Shown only on a fresh launch and only while the disclaimer has not been accepted.
        if (savedInstanceState == null && !LegalDisclaimerActivity.isDisclaimerAccepted(this)) {
            boolean chargeAdvice = getResources().getBoolean(R.bool.show_advice_of_charge);
            if (chargeAdvice && Util.isWiFiOnly(getApplicationContext())) {
                chargeAdvice = false;
            }
            Intent disclamerIntent = new Intent(this, LegalDisclaimerActivity.class);
            // Bit 1 is always set and bit 2 is added for the charge advice. With the resource true
            // on a device that is not WiFi-only the mask is 3; on a WiFi-only device it stays 1.
            int disclaimerMask = 1;
            if (chargeAdvice) {
                disclaimerMask |= 2;
            }
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
                // Only added when the default locale language is Japanese, compared without case.
                disclamerIntent.putExtra("google-analytics-extra", true);
            }
            disclamerIntent.putExtra("discselect", disclaimerMask);
            // Request code 54570 is matched in onActivityResult.
            startActivityForResult(disclamerIntent, 54570);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 54570) {
            if (resultCode == Activity.RESULT_OK) {
                hasAccepted = true;
            } else {
                // Any other result, including backing out of the disclaimer, closes the tracker.
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle saveInstanceState) {
        // The key is written only once accepted; restoring defaults it to false.
        if (hasAccepted && saveInstanceState != null) {
            saveInstanceState.putBoolean("disclaimer", hasAccepted);
        }
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onRestoreInstanceState(final Bundle state) {
        hasAccepted = state.getBoolean("disclaimer", false);
        super.onRestoreInstanceState(state);
    }

    /**
     * Sets the given match as the watching item in the drawer.
     *
     * @param match the match to be inserted in the drawer
     */
    public void createWatching(final MacaronMatch match) {
        // Static setter, so the watching item is shared by every MacaronActivity rather than held
        // by this instance.
        MacaronActivity.setWatching(new DrawerWatchingItem(match));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with releaseWakeLock in onStop, so the screen is kept bright only while the
        // activity is started.
        aquireWakeLock();
        RelativeLayout view = (RelativeLayout) findViewById(R.id.tracker_container_layout);
        if (view != null) {
            // Added only when the inflated layout contains tracker_container_layout.
            view.addView(progTeleportLayout);
        }
    }

    @Override
    protected void onStop() {
        releaseWakeLock();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        synchronized (creationLock) {
            GoogleAnalyticsHelper.getInstance().trackActivityStop(this);
            if (handlerThread != null) {
                handlerThread.quit();
            }
            // Cancels the shared task only when this instance is its listener, so a task started
            // by a newer instance keeps running.
            if (mInitSdkTask != null && equals(mInitSdkTask.getSdkInitializerListener())) {
                mInitSdkTask.cancel(true);
                mInitSdkTask = null;
            }
            MacaronManager.sendGoogleAnalyticsNoMatchData();
            super.onDestroy();
        }
    }

    private void aquireWakeLock() {
        // Releasing first keeps repeated onStart calls from stacking holds; each acquire then
        // lasts at most TRACKER_SCREEN_WAKELOCK_TIMEOUT_MS.
        releaseWakeLock();
        if (mTrackerWakeLock != null) {
            mTrackerWakeLock.acquire(Config.TRACKER_SCREEN_WAKELOCK_TIMEOUT_MS);
        }
    }

    private void releaseWakeLock() {
        // Releasing a lock that is not held throws, and a timed lock may already have lapsed,
        // hence the isHeld check.
        if (mTrackerWakeLock != null && mTrackerWakeLock.isHeld()) {
            mTrackerWakeLock.release();
        }
    }

    @Override
    public void onInitMacaronFailed() {
        Log.d(LOG_TAG, "onInitMacaronFailed");
        Intent intent = new Intent(this, ServerApiFailActivity.class);
        intent.putExtra("return-activity-intent", getIntent());
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onInitResultReceived(ApplicationInitializer.InitializationResult result) {
        boolean retVal = true;
        Log.d(LOG_TAG, "onInitResultRecieved");
        AcrApplication application = (AcrApplication) getApplication();
        if (result == ApplicationInitializer.InitializationResult.PromoteUpdate) {
            application.showPromoteUpdate(this);
        } else if (result == ApplicationInitializer.InitializationResult.ForceUpdate) {
            application.showForceUpdate(this);
            // A forced update leaves the tracker after the update prompt is shown.
            finish();
            retVal = false;
        } else if (result == ApplicationInitializer.InitializationResult.GoToSetup) {
            Intent intent = new Intent(this, SetupActivity.class);
            final Intent returnIntent = new Intent(this, TrackerActivity.class);
            intent.putExtra("return-activity-intent", returnIntent);
            startActivity(intent);
            finish();
            retVal = false;
        } else if (result == ApplicationInitializer.InitializationResult.UnexpectedError) {
            Intent intent = new Intent(this, ServerApiFailActivity.class);
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            finish();
            retVal = false;
        }
        return retVal;
    }

    @Override
    public void onInitCompleted(boolean promoteUpdate) {
        Log.d(LOG_TAG, "onInitFinished");
        // refreshDrawer comes from MacaronActivity and runs before the tracking button is enabled.
        refreshDrawer();
        // Null when onCreate returned early or redirected before creating the fragment.
        if (mTrackerFragment != null) {
            mTrackerFragment.enableTrackingButton();
        }
        // The on-TV panel is added only for a promoted update on a tablet, and not while the
        // activity is finishing or being recreated for a configuration change.
        if (promoteUpdate
                && getResources().getBoolean(R.bool.is_tablet)
                && !isFinishing()
                && !isChangingConfigurations()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("parent_activity", TrackerActivity.class.getName());
            OnTvFragment onTvFragment = OnTvFragment.newInstance(bundle, LoaderIds.ON_TV);
            fragmentTransaction.replace(R.id.on_tv_container, onTvFragment);
            // Allowing state loss lets the commit go through even if the callback arrives after
            // instance state was saved, at the cost of the panel not being restored.
            fragmentTransaction.commitAllowingStateLoss();

        }
    }
}
