/*
 * Opens the soundtracks screen on the details server's soundtrack URL for one programme. It waits
 * for the list to hold three rows, then checks each row's title and second-row text in order, as
 * well as the screen title. DetailsServer starts the local server before each test and stops it
 * after.
 */
package com.velnenor.acr.soundtracks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.acr.programdetails.DetailsServer;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundtracksActivityTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = DetailsServer.start();
    }

    @After
    public void tearDown() throws Exception {
        DetailsServer.stop(mServer);
    }

    @Test
    public void listsTheTracksWithTitleAndArtist() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundtracksActivity.class);
        // The URL_KEY extra carries the address that the screen's list loads from.
        intent.putExtra("URL_KEY", mServer.getBaseUrl() + "/meta/details/soundtracks?id=tv-1003");
        SoundtracksActivity activity =
                Robolectric.buildActivity(SoundtracksActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.loader_fragment_main_view);
        // Loading runs off the main thread, so the row count is polled; a list that never reaches
        // three rows never meets this condition.
        Background.until(() -> list.getAdapter().getCount() == 3);

        StringBuilder tracks = new StringBuilder();
        // Each row is built fresh through getView, so its text can be read even if the ListView
        // has not laid that row out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            tracks.append(((TextView) row.findViewById(R.id.list_entry_title)).getText())
                    .append(" / ")
                    .append(((TextView) row.findViewById(R.id.list_entry_second_row_text))
                            .getText()).append('\n');
        }
        // The joined string checks the order of the rows as well as their contents, with each row
        // written as title, " / ", second row and a newline.
        assertEquals("Open Water / The Harbour Band\nNorthern Light / Ida Strand\n"
                + "Last Port / The Harbour Band\n", tracks.toString());
        // The activity's title must be the soundtracks string resource.
        assertEquals(activity.getString(R.string.soundtracks_title), activity.getTitle());
    }
}
