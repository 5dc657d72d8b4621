/*
 * Signs in, then works through the digital promo list. It filters the list by a supplier picked
 * from the slider. It claims a promo through the code dialog, first with a wrong code and then
 * with the right one. It follows the claim to the detail and barcode screens. Finally, the
 * change-promo control brings back the full list.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.vellaren.myindomaret.model.CommonModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DigitalPromoTest extends AppTest {

    /** Taps the first row and answers the code dialog. */
    private static void claim(ListView lv, String code) {
        // getView with a null convertView builds a new row; clicking it opens the code dialog,
        // which is then taken as the latest alert dialog.
        lv.getAdapter().getView(0, null, lv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        // Sends the typed code. The answer arrives in the background, so callers wait on its
        // effect instead of asserting at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First supplier's promos, another supplier from the slider, all promos again; a wrong code, then the right one. */
    @Test
    public void supplierSliderFilterAndClaimWithCode() throws Exception {
        // A bare Activity serves only as a context to store the login, which must be in place
        // before the list screen is created.
        signIn(Robolectric.buildActivity(Activity.class).get());
        PromoDigitalListActivity screen = Robolectric.buildActivity(PromoDigitalListActivity.class).setup().get();
        ListView lv = (ListView) screen.findViewById(R.id.promoTokoDigitalList_listView);
        // The first supplier has two promos; the list is filled asynchronously, so the test waits
        // for that count.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

        SliderLayout slider = (SliderLayout) screen.findViewById(R.id.promoTokoDigitalList_slider);
        // Index 1 is the second slide. Clicking its view narrows the list to that supplier's
        // single promo.
        slider.setCurrentPosition(1);
        assertEquals("Voucher Game Kita", slider.getCurrentSlider().getDescription());
        slider.getCurrentSlider().getView().performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("Sisa 2 dari 4", ((TextView) lv.getAdapter().getView(0, null, lv)
                .findViewById(R.id.promoTokoDigitalList_info)).getText().toString());

        // String.valueOf turns a missing toast into "null", so the check stays false instead of
        // throwing; trim ignores whitespace around the message.
        claim(lv, "SALAH");
        waitFor(() -> "Kode unik salah".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()));
        claim(lv, "game50");
        // peek leaves the intent in place, and the next line consumes it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailPromoDigitalActivity.class.getName(), detail.getComponent().getClassName());
        // The barcode held in the serialized promo is kept, to compare with what the barcode
        // screen shows.
        String code = ((CommonModel) detail.getSerializableExtra("promo")).getProperty("code_barcode");
        Activity promo = Robolectric.buildActivity(DetailPromoDigitalActivity.class, detail).setup().get();
        assertEquals("Voucher game Rp 50.000", ((TextView) promo.findViewById(R.id.detailPromoSuperhemat_title)).getText().toString());
        promo.findViewById(R.id.detailPromoSuperhemat_btnOK).performClick();
        Activity barcode = Robolectric.buildActivity(BarcodeDigitalDialogActivity.class,
                shadowOf(promo).getNextStartedActivity()).setup().get();
        // The code must be 13 digits; it is passed as the message so a failure shows it.
        assertTrue(code, code.matches("\\d{13}"));
        assertEquals(code, ((TextView) barcode.findViewById(R.id.barcode_code)).getText().toString());

        View changePromo = screen.findViewById(R.id.promoTokoDigitalList_changePromo);
        assertEquals(View.VISIBLE, changePromo.getVisibility());
        // The restore happens at once without a wait: all three promos come back, and the control
        // hides itself.
        changePromo.performClick();
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals(View.GONE, changePromo.getVisibility());
    }
}
