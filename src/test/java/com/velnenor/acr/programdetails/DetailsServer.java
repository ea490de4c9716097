package com.velnenor.acr.programdetails;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;

import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.VolleyHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import localserver.LocalServer;

/**
 * Starts the local server and points the app at it as AcrApplication would. The device token
 * cache outlives a test, so a token another server issued is dropped at start and at stop.
 */
public final class DetailsServer {

    private DetailsServer() {
    }

    public static LocalServer start() throws Exception {
        LocalServer server = LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AuthenticationManager.createInstance(context);
        VolleyHelper.initializeVolleyHelper(context);
        pointAt(context, server);
        Background.run(() -> ServerApiManager.bootstrap(context));
        AuthenticationManager.getInstance().invalidateAuthToken(server.getBaseUrl() + "/meta/");
        return server;
    }

    /** Points the app's server, Twitter and YouTube settings at the local server. */
    public static void pointAt(Context context, LocalServer server) {
        Settings.setSharedPrefsString(context, Settings.SETTING_SERVER_URL,
                server.getDiscoveryUrl());
        Settings.setSharedPrefsString(context, TwitterAccountSettings.SETTING_TWITTER_URL,
                server.getBaseUrl() + "/twitter/");
        Settings.setSharedPrefsString(context, Settings.SETTING_YOUTUBE_URL,
                server.getBaseUrl() + "/");
    }

    /** The programme's or work's entry point URL. */
    public static String uri(String type, String id) {
        return ServerApiManager.getServerApis().getUri(type, "id", id).toString();
    }

    /** Makes an app of the package resolve the intent, as an installed app would. */
    public static void install(String packageName, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, info);
    }

    /**
     * Lets the screens' background tasks end, then stops the server and drops its device token,
     * so that no later test sends it. A task still waiting for an answer when the test ends
     * would wait for ever and hold up the serial executor every later test shares.
     */
    public static void stop(LocalServer server) throws Exception {
        for (int i = 0; i < 2; i++) {
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            Background.until(done::get);
        }
        AuthenticationManager.getInstance().invalidateAuthToken(server.getBaseUrl() + "/meta/");
        server.stop();
    }
}
