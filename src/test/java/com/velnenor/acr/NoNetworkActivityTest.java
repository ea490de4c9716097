package com.velnenor.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkActivityTest {

    @Test
    public void returnsToTheScreenWithItsExtrasOnceOnline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        Intent screen = new Intent(context, com.velnenor.acr.settings.DisplayLegalActivity.class).putExtra("URL_KEY", "u1");
        Intent intent = new Intent(context, NoNetworkActivity.class)
                .putExtra("return-activity-intent", screen);

        ActivityController<NoNetworkActivity> controller =
                Robolectric.buildActivity(NoNetworkActivity.class, intent).setup();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(com.velnenor.acr.settings.DisplayLegalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u1", started.getStringExtra("URL_KEY"));
        assertTrue(controller.get().isFinishing());
    }
}
