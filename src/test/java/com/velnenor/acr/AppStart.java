package com.velnenor.acr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavex.teleport.sdk.agent.TeleportAgent;
import com.velnenor.acr.macaron.GnCredentials;
import com.velnenor.acr.programdetails.DetailsServer;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program as its host does (README): the local server, the app's settings pointed at
 * it, then the launcher activity, or the activity named by -Dactivity (with -Dextras=K=V,...),
 * and prints what each screen shows; "{server}" in an extra stands for the local server's address.
 * Not run by `mvn test` (its name is not a test's name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        DetailsServer.pointAt(context, server);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(TeleportAgent.SETTING_SCRIPT_HOST_URL, server.getBaseUrl()).commit();
        // The application read the script host before these settings were made: as at the next
        // start, it takes them now.
        TeleportAgent.init(context, GnCredentials.getUserId(), Config.getApplicationId(),
                GnCredentials.getUserTag());
        System.out.println("Local server: " + server.getBaseUrl());

        Intent intent;
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(
                    context.getPackageName());
        } else {
            // Behind the expiry check, the app's start-up has loaded the server APIs by now.
            System.out.println("Start-up: " + Background.run(
                    () -> ((AcrApplication) context).initializeServerApiAndCheckForceUpdate()));
            intent = new Intent().setClassName(context, activity);
        }
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')),
                        extra.substring(extra.indexOf('=') + 1)
                                .replace("{server}", server.getBaseUrl()));
            }
        }
        // Follows each screen that the one shown starts, as the system would, a few steps deep.
        for (int step = 0; step < 5 && intent != null; step++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, intent).create();
            // A screen that finishes in onCreate goes no further, as on a device.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            Background.until(() -> false, 5000);
            Activity shown = controller.get();
            System.out.println("== " + screen.getName() + " \"" + shown.getTitle() + "\""
                    + (shown.isFinishing() ? " (finished)" : ""));
            print(shown.getWindow().getDecorView());
            intent = shadowOf(shown).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
