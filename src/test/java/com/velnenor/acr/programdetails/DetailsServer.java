package com.velnenor.acr.programdetails;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.VolleyHelper;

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
        Settings.setSharedPrefsString(context, Settings.SETTING_SERVER_URL,
                server.getDiscoveryUrl());
        Settings.setSharedPrefsString(context, TwitterAccountSettings.SETTING_TWITTER_URL,
                server.getBaseUrl() + "/twitter/");
        Settings.setSharedPrefsString(context, Settings.SETTING_YOUTUBE_URL,
                server.getBaseUrl() + "/");
        Background.run(() -> ServerApiManager.bootstrap(context));
        AuthenticationManager.getInstance().invalidateAuthToken(server.getBaseUrl() + "/meta/");
        return server;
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

    /** Stops the server and drops its device token, so that no later test sends it. */
    public static void stop(LocalServer server) {
        AuthenticationManager.getInstance().invalidateAuthToken(server.getBaseUrl() + "/meta/");
        server.stop();
    }
}
