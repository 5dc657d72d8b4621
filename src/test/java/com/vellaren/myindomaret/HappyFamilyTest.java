/*
 * Opens KeluargaBahagiaActivity without signing in. It checks that five rows below any header
 * views carry the titles "Lorem Ipsum 0" to "Lorem Ipsum 4" and the icons ic_1 to ic_5, in order.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HappyFamilyTest extends AppTest {

    @Test
    public void showsFiveRowsWithIconsOneToFive() throws Exception {
        Activity activity = Robolectric.buildActivity(KeluargaBahagiaActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.keluargaBahagia_listView);
        waitFor(() -> list.getAdapter() != null);
        // The adapter's count includes header views, so one header would make it 6 for five rows.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        int[] icons = {R.drawable.ic_1, R.drawable.ic_2, R.drawable.ic_3, R.drawable.ic_4, R.drawable.ic_5};
        for (int i = 0; i < 5; i++) {
            // Row positions are shifted past the headers; with one header, row i is at position i
            // + 1.
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            assertEquals("Lorem Ipsum " + i, ((TextView) row.findViewById(R.id.layoutRowKeluargaBahagia_title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.layoutRowKeluargaBahagia_img);
            // getCreatedFromResId tells which drawable resource the image was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
