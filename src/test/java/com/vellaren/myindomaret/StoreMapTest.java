/*
 * Sets a last-known GPS fix and opens a store promo's detail screen. It checks that the store rows
 * come back nearest first with their distance in km. It then follows the nearest store to its map
 * screen and the geo intent that screen sends. The promo is built in code with id 4 and type 3, so
 * the server's stores for that id decide the rows.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaren.myindomaret.model.CommonModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StoreMapTest extends AppTest {

    /** The promo's stores, nearest first, with their distance in km; a row opens its map screen. */
    @Test
    public void storesWithDistanceOpenTheMap() throws Exception {
        signIn(Robolectric.buildActivity(Activity.class).get());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2411); // 0.0030 degrees north of the Kebayoran store
        here.setLongitude(106.7998);
        // The fix is set on the shadow of the application's LocationManager, which the detail
        // screen reads to work out the distances.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CommonModel promo = new CommonModel();
        promo.setProperty("id", 4);
        promo.setProperty("promo_store_type_id", 3);

        DetailPromoStoreActivity detail = Robolectric.buildActivity(DetailPromoStoreActivity.class,
                new Intent().putExtra("promo", promo)).setup().get();
        ListView lv = (ListView) detail.findViewById(R.id.detailPromo_listView);
        waitFor(() -> lv.getAdapter() != null);
        ListAdapter rows = lv.getAdapter();
        // 0.0030 degrees of latitude is about 0.003 × 111.2 ≈ 0.33 km, shown as ".3 KM". The
        // format drops the leading zero below 1 km.
        String[] distances = {".3 KM", "115.1 KM", "665.6 KM"}; // Kebayoran, Dago, Tunjungan
        assertEquals(distances.length, rows.getCount());
        for (int i = 0; i < distances.length; i++) {
            assertEquals(distances[i], ((TextView) rows.getView(i, null, lv).findViewById(R.id.layout_map_distance)).getText().toString());
        }

        // Row 0 is the nearest store, 0.0030 degrees south of the fix, as the geo URI below shows.
        rows.getView(0, null, lv).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
        MapLocationActivity location = Robolectric.buildActivity(MapLocationActivity.class, map).setup().get();
        assertEquals("Jl. Melawai Raya 12, Jakarta Selatan",
                ((TextView) location.findViewById(R.id.mapLocation_address)).getText().toString());
        location.findViewById(R.id.mapLocation_btnOpen).performClick();
        Intent geo = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The URI repeats the coordinates in the q part with the store name in parentheses, and
        // the space is encoded as %20.
        assertEquals("geo:-6.2441,106.7998?q=-6.2441,106.7998(Vellaren%20Kebayoran)", geo.getDataString());
    }
}
