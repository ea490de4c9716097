package com.velnenor.acr.macaron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.brilavex.teleport.sdk.agent.TeleportAgent;
import com.brilavex.teleport.sdk.presentation.TeleportView;
import com.facebook.Session;
import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.BuildConfig;
import com.velnenor.acr.Config;
import com.velnenor.acr.Drawer;
import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.models.DrawerWatchingItem;
import com.velnenor.acr.models.Notification;
import com.velnenor.acr.profile.ProfileBadgeDetailsActivity;
import com.velnenor.acr.profile.ProfileNotificationLoaderCallbacks;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.acr.settings.DisplayLegalActivity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.settings.SettingsActivity;
import com.velnenor.acr.setup.SetupAccountFragment;
import com.velnenor.acr.teleport.TeleportActivity;
import com.velnenor.acr.util.ChannelNamesUtils;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.UserApiManager;
import com.velnenor.trackidcommon.util.VolleyHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the navigation drawer with the "watching now" item, the options menu,
 * listening through MacaronManager while the screen is in front, the interactive-content view
 * (progTeleportLayout) that screens add to their layout, and the new-badge popup.
 */
public class MacaronActivity extends FragmentActivity implements MacaronManager.MacaronListener,
        ProfileNotificationLoaderCallbacks.OnNewAchievementListener {

    protected static final String LOG_TAG = Config.APPLICATION_TAG
            + MacaronActivity.class.getSimpleName();

    private static final String EXTRA_TOP_LEVEL_ACTIVITY_ID = "top_level_activity_id";

    /** True while the airing last reported by onTeleport has interactive content. */
    public static boolean teleportAvailable = false;

    /** The id of the airing last reported by onTeleport. */
    public static String teleportGnid;

    private static DrawerWatchingItem sWatching;

    /** The screen in front, whose drawer shows the watching item. */
    private static MacaronActivity sResumed;

    /**
     * The interactive-content view, one for all screens so that the modules it holds follow the
     * user from screen to screen; each screen adds it to its layout in onStart.
     */
    protected View progTeleportLayout;

    private static TeleportView sTeleportLayout;

    private Drawer mDrawer;

    private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();

    /** The new badges still to be told, the one shown first. */
    private final ArrayDeque<Notification> mNewBadges = new ArrayDeque<Notification>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A view made for another application's screens (a new process, or a new test) is not
        // reused.
        if (sTeleportLayout == null || ((MacaronActivity) sTeleportLayout.getContext())
                .getApplication() != getApplication()) {
            sTeleportLayout = new TeleportView(this, null);
            sTeleportLayout.setDisplayStyle(TeleportView.PresentationStyle.QUEUE_ON_TOP);
        }
        progTeleportLayout = sTeleportLayout;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Laid out but not shown, so that its modules get ready, except where TeleportActivity
        // shows it; taken from the screen it was on, since this screen adds it now.
        progTeleportLayout.setVisibility(View.INVISIBLE);
        if (progTeleportLayout.getParent() != null) {
            ((ViewGroup) progTeleportLayout.getParent()).removeView(progTeleportLayout);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The drawer is part of each screen's layout; a layout without one gives no drawer.
        mDrawer = Drawer.createInstance(this, getDrawerId(), sWatching);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawer != null) {
            mDrawer.getActionBarDrawerToggle().syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawer != null) {
            mDrawer.getActionBarDrawerToggle().onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mDrawer != null) {
            mDrawer.setTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sResumed = this;
        MacaronManager.registerListener(this);
        MacaronManager.addClient();
        TeleportAgent.onResume(this);
        if (mDrawer != null) {
            if (sWatching != null) {
                mDrawer.setWatching(sWatching);
            } else {
                mDrawer.removeWatching();
            }
            mDrawer.onResume(getDrawerId());
        }
        restartUserApiOnLanguageChange();
    }

    @Override
    protected void onPause() {
        TeleportAgent.onPause();
        MacaronManager.removeClient();
        MacaronManager.unregisterListener(this);
        if (sResumed == this) {
            sResumed = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (BroadcastReceiver receiver : mReceivers) {
            unregisterReceiver(receiver);
        }
        mReceivers.clear();
        super.onDestroy();
    }

    /**
     * Finishes this screen when the given action is broadcast.
     */
    protected void registerReceiver(String action) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(receiver, new IntentFilter(action));
        mReceivers.add(receiver);
    }

    /**
     * Shows the back arrow instead of the drawer indicator.
     */
    protected void enableUpIndicator() {
        if (mDrawer != null) {
            mDrawer.enableUpIndicator(true);
        } else if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void refreshDrawer() {
        if (mDrawer != null) {
            mDrawer.reload();
        }
    }

    /**
     * Sets (or with null removes) the programme being watched, shown in the drawer.
     */
    public static void setWatching(DrawerWatchingItem watching) {
        sWatching = watching;
        if (sResumed != null && sResumed.mDrawer != null) {
            if (watching != null) {
                sResumed.mDrawer.setWatching(watching);
            } else {
                sResumed.mDrawer.removeWatching();
            }
        }
    }

    /**
     * Opens the details of a match whose entity has loaded, with its airing extras.
     */
    public void gotoMatchScreen(MacaronMatch match) {
        if (match != null) {
            Intent intent = new Intent(this, ProgramDetailsActivity.class);
            intent.putExtra("top_level_activity_id",
                    DrawerItem.DrawerId.DRAWER_TRACKING);
            intent.putExtra("MATCH_GN_ID", match.getGnid());
            // pass the self link url as an extra
            Link link = null;
            if (match.loadData != null && match.loadData.matchEntity != null) {
                link = match.loadData.matchEntity.getSelfLink();
            }
            if (link != null && link.href != null) {
                intent.putExtra("URL_KEY", link.href);
                if (match.getType() != null) {
                    intent.putExtra("URL_CONTENT_TYPE_KEY",
                            match.getType().getFullType());
                }

                long start = match.getTimeZoneCompensatedStartTimeInSeconds();
                long end = match.getTimeZoneCompensatedEndTimeInSeconds();
                // Airing times are passed only when start is positive and end is not
                // before start. For example, start 1000 with end 1000 is passed, but end
                // 999 drops both.
                if (start > 0 && end >= start) {
                    intent.putExtra("AIRING_START", start);
                    intent.putExtra("AIRING_END", end);
                }
                if (match.mServiceMatch != null) {
                    List<String> channels = match.mServiceMatch.getChannelNames();
                    // One index is shared by both lists, so the channel ID sent matches
                    // the chosen channel name by position. If there are no names, index
                    // stays 0. If there are fewer tags than names, it resets to 0. For
                    // example, with three names, a match at index 2 and two tags, the tag
                    // at index 0 is sent.
                    int index = 0;
                    if (!ListUtils.isEmpty(channels)) {
                        // Pick the first matched channel
                        index = ChannelNamesUtils.getIndexForFirstMatchedChannel(channels);
                        intent.putExtra("AIRING_CHANNEL",
                                channels.get(index));
                    }
                    channels = match.mServiceMatch.getChannelTuiTags();
                    if (!ListUtils.isEmpty(channels)) {
                        if (index >= channels.size()) {
                            index = 0;
                        }
                        intent.putExtra("AIRING_CHANNEL_ID",
                                channels.get(index));
                    }
                }
                // The details screen is opened only when the loaded entity has a self link
                // with an href. Otherwise the screen stays in the loading state.
                startActivity(intent);
            }
        }
    }

    /**
     * Marks an intent with the drawer entry of this screen's top-level screen.
     */
    public void setSameTopLevelActivityAsThis(Intent intent) {
        if (getIntent().hasExtra(EXTRA_TOP_LEVEL_ACTIVITY_ID)) {
            intent.putExtra(EXTRA_TOP_LEVEL_ACTIVITY_ID,
                    getIntent().getSerializableExtra(EXTRA_TOP_LEVEL_ACTIVITY_ID));
        } else {
            setTopActivity(intent);
        }
    }

    /**
     * Marks an intent with this screen's own drawer entry; top-level screens override it.
     */
    protected void setTopActivity(Intent topActivityIntent) {
    }

    private DrawerItem.DrawerId getDrawerId() {
        Intent probe = new Intent();
        setSameTopLevelActivityAsThis(probe);
        DrawerItem.DrawerId id =
                (DrawerItem.DrawerId) probe.getSerializableExtra(EXTRA_TOP_LEVEL_ACTIVITY_ID);
        return id != null ? id : DrawerItem.DrawerId.DRAWER_UNINITIALIZED;
    }

    public void loadCachedImage(String url, ImageLoader.ImageListener listener) {
        VolleyHelper.getMemCacheImageLoader().get(url, listener);
    }

    public void loadNonCachedImage(String url, ImageLoader.ImageListener listener) {
        VolleyHelper.getNoMemCacheImageLoader().get(url, listener);
    }

    /**
     * Asks the server for newly earned badges of the signed-in user; each one shows the
     * achievement popup.
     */
    public void startNotificationLoader() {
        Link notifications = UserApiManager.getApiLinkWithRel("notifications");
        if (notifications != null && !TextUtils.isEmpty(notifications.href)) {
            Bundle args = new Bundle();
            args.putString("URL_KEY", notifications.href);
            getLoaderManager().restartLoader(LoaderIds.PROFILE_NOTIFICATIONS, args,
                    new ProfileNotificationLoaderCallbacks(this));
        }
    }

    @Override
    public void onNewBadgeEarned(final Notification notification) {
        // The popup tells of one badge at a time; the others wait their turn.
        mNewBadges.add(notification);
        if (mNewBadges.size() == 1) {
            showBadgePopup();
        }
    }

    /** Shows the first of the new badges; closing its popup shows the next. */
    private void showBadgePopup() {
        final Notification notification = mNewBadges.peek();
        final View popup = popup(R.layout.achievement_notification_popup,
                R.id.achievement_notification_popup);
        ((TextView) popup.findViewById(R.id.achievement_notification_title))
                .setText(notification.title);
        ((TextView) popup.findViewById(R.id.achievement_notification_details))
                .setText(notification.description);
        showPopup(popup, R.id.achievement_notification_accept, R.id.achievement_notification_dismiss,
                new Runnable() {
                    @Override
                    public void run() {
                        Link full = notification.getFullLink();
                        if (full != null) {
                            Bundle args = new Bundle();
                            args.putString("URL_KEY", full.href);
                            ProfileBadgeDetailsActivity.startActivity(MacaronActivity.this, args);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        mNewBadges.remove();
                        if (!mNewBadges.isEmpty()) {
                            showBadgePopup();
                        }
                    }
                });
    }

    /**
     * The popup of a layout over this screen's content, added the first time it is asked for.
     */
    private View popup(int layout, int id) {
        View popup = findViewById(id);
        if (popup == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            popup = getLayoutInflater().inflate(layout, content, false);
            content.addView(popup);
        }
        return popup;
    }

    /**
     * Shows a popup whose accept button hides it and runs onAccept, and whose dismiss button
     * hides it. onClosed, if not null, runs first when either button hides it.
     */
    private static void showPopup(final View popup, int acceptId, int dismissId,
            final Runnable onAccept, final Runnable onClosed) {
        final View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setVisibility(View.GONE);
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        };
        popup.findViewById(acceptId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.onClick(v);
                onAccept.run();
            }
        });
        popup.findViewById(dismissId).setOnClickListener(close);
        popup.setVisibility(View.VISIBLE);
    }

    /**
     * Tells that the programme being watched has interactive content; accepted, it opens
     * TeleportActivity.
     */
    private void showTeleportPopup(String title) {
        final View popup = popup(R.layout.teleport_notification_popup,
                R.id.teleport_notification_popup);
        ((TextView) popup.findViewById(R.id.teleport_notification_details)).setText(title);
        showPopup(popup, R.id.teleport_notification_accept, R.id.teleport_notification_dismiss,
                new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MacaronActivity.this, TeleportActivity.class));
                    }
                }, null);
    }

    /**
     * Tells of a new match; accepted, it opens the match's details.
     */
    private void showMatchPopup(final MacaronMatch match) {
        final View popup = popup(R.layout.match_notification_popup,
                R.id.tracker_match_notification_popup);
        ((TextView) popup.findViewById(R.id.tracker_match_notification_details))
                .setText(match.getTitle());
        showPopup(popup, R.id.tracker_match_notification_accept,
                R.id.tracker_match_notification_dismiss, new Runnable() {
                    @Override
                    public void run() {
                        gotoMatchScreen(match);
                    }
                }, null);
    }

    /**
     * Called on the main thread when the user APIs were restarted for a new language.
     */
    protected void onUserApiRestarted() {
    }

    private void restartUserApiOnLanguageChange() {
        ConfigManager config = ConfigManager.getInstance();
        if (UserApiManager.isInitialized() && config != null
                && !TextUtils.equals(config.getUserLanguage(),
                UserApiManager.getCurrentLanguage())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ((AcrApplication) getApplication()).restartUserApi();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    onUserApiRestarted();
                }
            }.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if (BuildConfig.DEBUG) {
            getMenuInflater().inflate(R.menu.debug, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Session session = Session.getActiveSession();
        MenuItem logOut = menu.findItem(R.id.menu_log_out);
        if (logOut != null) {
            logOut.setVisible(session != null && session.isOpened());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawer != null && mDrawer.getActionBarDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menu_legal:
                startActivity(new Intent(this, DisplayLegalActivity.class));
                return true;
            case R.id.menu_log_out:
                new SetupAccountFragment.LogoutDialogFragment().show(getFragmentManager(), null);
                return true;
            case R.id.menu_fake_match:
                MacaronManager.fakeMatch();
                return true;
            case R.id.menu_fake_match_teleport:
                MacaronManager.fakeTeleportMatch();
                return true;
            case R.id.menu_update_native:
            case R.id.menu_update_promote:
            case R.id.menu_update_force:
                Settings.setUpdateMode(this, item.getTitle().toString());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMatch(MacaronMatch match, boolean sameAsLast) {
        if (!sameAsLast && Settings.getShowMatchNotifications(this)) {
            showMatchPopup(match);
        }
    }

    @Override
    public void onStatus(int id) {
    }

    @Override
    public void onMicDataReceive(byte[] data) {
    }

    @Override
    public void onStartTracking() {
    }

    @Override
    public void onStopTracking() {
    }

    @Override
    public void onTeleport(String gnId, String title, boolean populated) {
        boolean newlyAvailable = populated && !teleportAvailable;
        teleportAvailable = populated;
        teleportGnid = gnId;
        if (sWatching != null) {
            sWatching.hasInteractiveContent = populated;
            refreshDrawer();
        }
        if (newlyAvailable && Settings.getShowTeleportNotifications(this)) {
            showTeleportPopup(title);
        }
    }
}
