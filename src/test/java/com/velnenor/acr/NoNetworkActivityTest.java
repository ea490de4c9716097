/*
 * Checks the round trip through the no-network notice. A screen opened offline hands off to the
 * notice and finishes, and the notice waits while offline. Once a connectivity broadcast reports a
 * connection, the notice reopens the first screen with the extras that screen was started with,
 * then finishes.
 */
package com.velnenor.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velnenor.acr.teleport.TeleportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkActivityTest {

    /**
     * Replaces the active network that the shadow connectivity manager reports with a Wi-Fi one,
     * subtype 0 and marked available, whose detailed and coarse states are both connected or both
     * disconnected.
     */
    private static void setOnline(ConnectivityManager cm, boolean online) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void aScreenStartedOfflineComesBackWithItsExtrasOnceOnline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setOnline(cm, false);
        Intent screen = new Intent(context, TeleportActivity.class).putExtra("URL_KEY", "u1");
        // Finishing in onCreate, the screen goes no further, as on a device.
        Activity screenShown = Robolectric.buildActivity(TeleportActivity.class, screen).create()
                .get();
        Intent noNetwork = shadowOf(screenShown).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), noNetwork.getComponent().getClassName());
        assertTrue(screenShown.isFinishing());

        Activity notice = Robolectric.buildActivity(NoNetworkActivity.class, noNetwork).setup()
                .get();
        // Still offline, the notice must not start anything yet.
        assertNull(shadowOf(notice).getNextStartedActivity());

        setOnline(cm, true);
        // The broadcast only queues delivery; idling the main looper runs the receiver before the
        // next started activity is read.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(notice).getNextStartedActivity();
        assertEquals(TeleportActivity.class.getName(), started.getComponent().getClassName());
        // The "u1" extra set on the first intent must come through the notice's intent to the
        // restarted screen.
        assertEquals("u1", started.getStringExtra("URL_KEY"));
        assertTrue(notice.isFinishing());
    }
}
