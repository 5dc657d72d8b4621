/*
 * Opens the special-product promo list for a signed-in user, expects exactly one row, and follows
 * that row to the store-promo detail. There it checks the product title and the action-bar heading
 * chosen for this promo type.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SpecialProductTest extends AppTest {

    /** The type 6 promos; a row opens the store promo detail titled for that type. */
    @Test
    public void specialProductRowOpensItsDetail() throws Exception {
        signIn(Robolectric.buildActivity(Activity.class).get());
        Activity list = Robolectric.buildActivity(PromoCariProdukKhususListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.promoTokoList_listView);
        waitFor(() -> lv.getAdapter() != null);
        // The list holds exactly one promo of this type.
        assertEquals(1, lv.getAdapter().getCount());
        // Clicking the row view directly fires only that row's own listener, which must start the
        // detail screen.
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailPromoStoreActivity.class.getName(), next.getComponent().getClassName());
        DetailPromoStoreActivity detail = Robolectric.buildActivity(DetailPromoStoreActivity.class, next).setup().get();
        assertEquals("Popok Ukuran L", ((TextView) detail.findViewById(R.id.detailPromo_textTitle)).getText().toString());
        // The title is chosen by promo_store_type_id.equals(6): only an Integer key gives it.
        assertEquals("CARI PROMO KHUSUS", ((TextView) detail.getSupportActionBar().getCustomView()
                .findViewById(R.id.layoutActionbar_title)).getText().toString());
    }
}
