/*
 * Follows the store-promo QR flow. The scan button first shows an info dialog, and that dialog's
 * OK result launches a QR-mode scan intent. The scanned code's promo then opens a detail screen,
 * whose OK starts the claim dialog for that promo. Results are delivered by hand through
 * receiveResult, so the test plays both the dialog and the scanner app. A second test checks the
 * toast shown when no app can handle the scan intent.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;

import com.vellaren.myindomaret.model.CommonModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanQrTest extends AppTest {

    /** Info dialog OK -> scanner -> the scanned code's promo -> its claim dialog. */
    @Test
    public void scannedCodeOpensItsPromoForClaim() throws Exception {
        signIn(Robolectric.buildActivity(Activity.class).get());
        PromoTokoActivity menu = Robolectric.buildActivity(PromoTokoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        menu.findViewById(R.id.promoToko_scanQR).performClick();
        Intent info = shadow.getNextStartedActivity();
        assertEquals(InfoDialogActivity.class.getName(), info.getComponent().getClassName());

        Activity dialog = Robolectric.buildActivity(InfoDialogActivity.class, info).setup().get();
        dialog.findViewById(R.id.infoDialog_btnOK).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Passing the dialog's own result code back to the menu is what makes the menu launch the
        // scanner.
        shadow.receiveResult(info, shadowOf(dialog).getResultCode(), null);

        Intent scan = shadow.getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
        // The scanned text is returned under SCAN_RESULT. The promo for it is then fetched
        // asynchronously, hence the wait below.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "VLR-QR-0003"));

        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(DetailScanQRCodeActivity.class.getName(), detail.getComponent().getClassName());
        Activity scanned = Robolectric.buildActivity(DetailScanQRCodeActivity.class, detail).setup().get();
        scanned.findViewById(R.id.detailPromoSuperhemat_btnOK).performClick();
        Intent claim = shadowOf(scanned).getNextStartedActivity();
        assertEquals(BarcodeDialogActivity.class.getName(), claim.getComponent().getClassName());
        // assertEquals compares with the boxed Integer 3, so the id in the model must be an
        // Integer, not a Long or Double.
        assertEquals(3, ((CommonModel) claim.getSerializableExtra("promo")).getObject("id"));
    }

    @Test
    public void noScannerAppSaysSo() throws Exception {
        PromoTokoActivity menu = Robolectric.buildActivity(PromoTokoActivity.class).setup().get();
        menu.findViewById(R.id.promoToko_scanQR).performClick();
        Intent info = shadowOf(menu).getNextStartedActivity();
        // checkActivities(true) makes startActivity throw when no activity matches the intent, as
        // on a device with no scanner. The menu is expected to turn that into a toast.
        shadowOf(menu.getApplication()).checkActivities(true);
        shadowOf(menu).receiveResult(info, Activity.RESULT_OK, null);
        assertEquals("Tidak ada aplikasi pemindai.", ShadowToast.getTextOfLatestToast());
    }
}
