package com.velnenor.trackidcommon;

import android.content.Context;

import com.facebook.Session;
import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.request.RequestQueue;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.UserApiManager;
import com.velnenor.trackidcommon.util.VolleyHelper;

import java.lang.reflect.Field;

import localserver.LocalServer;

/**
 * Sets up what AcrApplication.onCreate would against a local server, opens a session of the
 * Facebook stand-in, and undoes it all so that no token, session or user API outlives a test.
 */
public final class LocalUser {

    private LocalUser() {
    }

    /** Starts a server and bootstraps the app against it; no user signed in yet. */
    public static LocalServer start(Context context) throws Exception {
        dropHistoryManager();
        LocalServer server = LocalServer.start();
        AuthenticationManager.createInstance(context);
        VolleyHelper.initializeVolleyHelper(context);
        ConfigManager.createInstance(context);
        HistoryDatabaseHelper.createInstance(context);
        Settings.setSharedPrefsString(context, Settings.SETTING_SERVER_URL,
                server.getDiscoveryUrl());
        Background.run(() -> ServerApiManager.bootstrap(context));
        dropTokens(server);
        return server;
    }

    /**
     * Drops the shared history manager of earlier tests, cancelling what its one-at-a-time queues
     * hold, so that no earlier test's request waits in front of this one's or posts to its server.
     */
    private static void dropHistoryManager() throws Exception {
        Field shared = HistoryManager.class.getDeclaredField("sHistoryManager");
        shared.setAccessible(true);
        HistoryManager old = (HistoryManager) shared.get(null);
        if (old != null) {
            old.stopDatabaseObserver();
            for (String name : new String[] {"mRequestQueue", "mMigrationRequestQueue"}) {
                Field queue = HistoryManager.class.getDeclaredField(name);
                queue.setAccessible(true);
                ((RequestQueue) queue.get(old)).cancelRequests();
            }
            shared.set(null, null);
        }
    }

    /** Drops the tokens cached for the server's realms: an earlier server's are of no use. */
    private static void dropTokens(LocalServer server) {
        AuthenticationManager auth = AuthenticationManager.getInstance();
        auth.invalidateAuthToken(server.getBaseUrl() + "/meta");
        auth.invalidateAuthToken(server.getBaseUrl() + "/user/profile");
    }

    /** Opens a session of the Facebook stand-in. */
    public static void openFacebookSession(Context context) {
        Session session = new Session(context);
        Session.setActiveSession(session);
        session.openForRead(new Session.OpenRequest(null));
    }

    /** As start, then signs the Facebook stand-in's user in and loads the user's APIs. */
    public static LocalServer signIn(Context context) throws Exception {
        LocalServer server = start(context);
        openFacebookSession(context);
        dropTokens(server);
        if (!Background.run(UserApiManager::initUserApis)) {
            throw new IllegalStateException("user APIs not loaded");
        }
        return server;
    }

    /** Drops the tokens, the session and the user APIs, and stops the server. */
    public static void stop(LocalServer server) {
        dropTokens(server);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
        UserApiManager.invalidateUserApis();
        server.stop();
    }
}
