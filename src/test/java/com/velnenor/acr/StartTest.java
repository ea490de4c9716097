/*
 * Checks that the launcher screen, only created, hands off to the service expiration notice and
 * finishes. It also checks that the notice shows the end description with its start button gone.
 */
package com.velnenor.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velnenor.acr.setup.ServiceExpirationActivity;
import com.velnenor.acr.tracker.TrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheEndNoticeWithNoWayOn() {
        // Only create is driven, since the tracker is expected to finish there.
        Activity tracker = Robolectric.buildActivity(TrackerActivity.class).create().get();
        Intent next = shadowOf(tracker).getNextStartedActivity();
        assertEquals(ServiceExpirationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tracker.isFinishing());

        // Built from the intent the tracker started, so the notice gets whatever extras the
        // tracker put on it.
        Activity notice = Robolectric.buildActivity(ServiceExpirationActivity.class, next)
                .setup().get();
        assertEquals(notice.getString(R.string.termination_notice_description_end),
                ((TextView) notice.findViewById(R.id.message_description)).getText().toString());
        assertEquals(View.GONE, notice.findViewById(R.id.start_button).getVisibility());
    }
}
