/*
 * Drives the prize-ads screen as a signed-in user through each of its three spinner filters and
 * checks the order of the first three rows each filter gives. It then clicks the share and video
 * icons on the first data row under the last filter. Rows are read through the adapter with the
 * header count added, so the indices in the expected-order table are data positions, not list
 * positions.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrizeAdsTest extends AppTest {

    @Test
    public void filterReordersAdsAndRowsOpenShareAndVideo() throws Exception {
        // The session is stored on a bare Activity before the ads screen is built, so the ads
        // screen's setup already finds a signed-in user when it loads.
        signIn(Robolectric.buildActivity(Activity.class).get());
        Activity activity = Robolectric.buildActivity(IklanBerhadiahActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.iklanBerhadiah_listView);
        Spinner spinner = (Spinner) activity.findViewById(R.id.iklanBerhadiah_spinner);
        assertEquals(3, spinner.getCount());

        String[][] orders = {{"Undian Motor", "Belanja Berhadiah", "Emas Batangan"},
                {"Belanja Berhadiah", "Emas Batangan", "Undian Motor"},   // popular: by likes
                {"Emas Batangan", "Undian Motor", "Belanja Berhadiah"}};  // most viewed
        for (int f = 0; f < 3; f++) {
            spinner.setSelection(f);
            final String first = orders[f][0];
            // The ads load asynchronously after each selection. The wait needs both the expected
            // count and the expected first title, because the count alone would already pass on
            // the previous filter's list.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && first.equals(title(list, 0)));
            for (int i = 0; i < 3; i++) {
                assertEquals(orders[f][i], title(list, i));
            }
        }

        // Position getHeaderViewsCount() is the first data row. Under the last filter that row is
        // the gold-bar ad, which is why the video link below ends in ad_emas.mp4.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.layoutRowIklanBerhadiah_imageShare).performClick();
        assertEquals(PopShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.layoutRowIklanBerhadiah_imageVideo).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("link").endsWith("/video/ad_emas.mp4"));
    }

    /**
     * Turns a data index into an adapter position by adding the header count, so index 0 is always
     * the first ad and never a header.
     */
    private static String title(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(R.id.layoutRowIklanBerhadiah_title)).getText().toString();
    }
}
