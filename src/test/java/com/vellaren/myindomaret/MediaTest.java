/*
 * Tests the media screen. Its list holds the compilation cover and a row for each video, and a
 * spinner holds the categories. Tapping an entry starts VideoViewActivity with a "link" extra.
 * Picking a category reloads the list, and its row opens SubMediaVellarenActivity with the
 * category's "id" and "name" extras. That screen lists the category's videos. A second test feeds
 * one fixed answer to every request, with an empty compilation, and checks the spinner is still
 * filled.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTest {

    @Test
    public void coverCategoryAndRowLeadToVideos() throws Exception {
        signIn(Robolectric.buildActivity(Activity.class).get());
        Activity activity = Robolectric.buildActivity(MediaVellarenActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mediaVellaren_listView);
        waitFor(() -> list.getAdapter() != null);
        // Two video rows once the header views are left out of the count.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // Position 0 is the cover at the top of the list; tapping it plays the compilation video.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(started(activity, VideoViewActivity.class).getStringExtra("link").endsWith("/video/kompilasi.mp4"));

        Spinner spinner = (Spinner) activity.findViewById(R.id.mediaVellaren_spinner);
        // Selecting the second category reloads the list until one row remains; that row is then
        // at position 1.
        spinner.setSelection(1);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        list.getAdapter().getView(1, null, list).performClick();
        Intent sub = started(activity, SubMediaVellarenActivity.class);
        // Category id and name travel as String extras.
        assertEquals("2", sub.getStringExtra("id"));
        assertEquals("Tips Belanja", sub.getStringExtra("name"));

        Activity subScreen = Robolectric.buildActivity(SubMediaVellarenActivity.class, sub).setup().get();
        final ListView videos = (ListView) subScreen.findViewById(R.id.subMediaVellaren_listView);
        waitFor(() -> videos.getAdapter() != null);
        assertEquals(1, videos.getAdapter().getCount());
        // View is written out in full because it is not imported here.
        android.view.View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("Belanja Hemat Bulanan", ((TextView) row.findViewById(R.id.layoutMediaVellaren_title)).getText().toString());
        row.performClick();
        Intent video = started(subScreen, VideoViewActivity.class);
        assertTrue(video.getStringExtra("link").endsWith("/video/hemat.mp4"));
        // setup() only has to succeed with the intent, which shows the video screen accepts the
        // link.
        Robolectric.buildActivity(VideoViewActivity.class, video).setup();
    }

    @Test
    public void categoriesShowWithoutACompilation() throws Exception {
        // answerEverything gives this same body for every request: an empty "kompilasi" list and
        // one category.
        HttpServer server = answerEverything(200, "{\"status_code\":1,\"message\":\"\",\"errors\":[],"
                + "\"result\":{\"kompilasi\":[],\"categories\":[{\"category_id\":1,\"category_name\":\"Resep\"}]}}");
        try {
            Activity activity = Robolectric.buildActivity(MediaVellarenActivity.class).setup().get();
            Spinner spinner = (Spinner) activity.findViewById(R.id.mediaVellaren_spinner);
            waitFor(() -> spinner.getAdapter() != null);
            // The spinner's items are the category names.
            assertEquals("Resep", spinner.getAdapter().getItem(0));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Consumes the next started intent, asserts the class it targets and returns it so the caller
     * can check its extras.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
