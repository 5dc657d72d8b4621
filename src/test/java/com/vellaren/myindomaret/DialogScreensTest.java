/*
 * Opens four dialog-style activities one after another. For each one it checks the screen closes
 * through its own button or through back. It also checks the text built from the "promo_limit"
 * extra, and the toast shown when nothing can handle the scan request.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogScreensTest extends AppTest {

    @Test
    public void dialogsOpenAndClose() throws Exception {
        // The limit is passed as a String extra, and it shows up in the text as "Sisa promo hari
        // ini: 2".
        Intent limit = new Intent().putExtra("promo_limit", "2");
        Activity activity = Robolectric.buildActivity(PromoLimitActivity.class, limit).setup().get();
        assertEquals("Sisa promo hari ini: 2", ((TextView) activity.findViewById(R.id.promoLimit_textView)).getText().toString());
        activity.findViewById(R.id.promoLimit_close).performClick();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(PopShareActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(PromoDigitalDialogActivity.class).setup().get();
        activity.findViewById(R.id.promoDigitalDialog_btnCancel).performClick();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(DetailPromoDialogActivity.class).setup().get();
        // With activity checking on, starting an intent that resolves to no activity throws. The
        // "use" button therefore takes its no-scanner path and shows the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.dialog_btnGunakan).performClick();
        assertEquals("Tidak ada aplikasi pemindai.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.dialog_btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
