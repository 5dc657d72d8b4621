/*
 * Tests the inbox of claimed coupons. Coupons are claimed straight through PromoService with the
 * signed-in token, and InboxActivity then lists them. A drag made of touch events forces a pull to
 * refresh. Deleting a row asks for confirmation, and tapping a row opens its barcode. A refresh
 * refused as an ended session leaves the rows on screen. With the server stopped, a toast reports
 * that there is no connection. The claim helper is also used by MyProfileTest.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.utils.SettingUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InboxTest extends AppTest {

    @Test
    public void listsCouponsRefreshesDeletesAndOpensBarcode() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).get();
        String token = signIn(start);
        // Promos 1 and 3 are claimed before the screen opens, so the first load shows two rows.
        claim(start, 1, token);
        // The code of promo 3 is kept. After row 0 is deleted below, that coupon is the first row.
        String code = claim(start, 3, token);

        Activity activity = Robolectric.buildActivity(InboxActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.historyList_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Aktif 7 hari lagi", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.promoTokoList_info)).getText().toString());

        // Promo 4 is claimed after the list has loaded, so only a refresh can bring it in as the
        // third row.
        claim(start, 4, token);
        PtrFrameLayout frame = (PtrFrameLayout) activity.findViewById(R.id.rotate_header_grid_view_frame);
        pull(frame);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Susu Bayi 800g", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.promoTokoList_title)).getText().toString());

        // Deletes row 0, which holds promo 1; the confirmation dialog is then accepted.
        list.getAdapter().getView(0, null, list).findViewById(R.id.promoTokoList_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Berhasil".equals(ShadowToast.getTextOfLatestToast()));
        // Checked without another wait, because the success toast only appears once the answer has
        // been handled.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kopi Susu Botol", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.promoTokoList_title)).getText().toString());

        list.getAdapter().getView(0, null, list).performClick();
        // Tapping a row starts BarcodeHistoryActivity with that coupon's code as the
        // "code_barcode" extra.
        Intent barcode = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeHistoryActivity.class.getName(), barcode.getComponent().getClassName());
        assertEquals(code, barcode.getStringExtra("code_barcode"));
        Activity popup = Robolectric.buildActivity(BarcodeHistoryActivity.class, barcode).setup().get();
        assertEquals(code, ((TextView) popup.findViewById(R.id.barcode_code)).getText().toString());
    }

    @Test
    public void deleteAfterARefusedRefreshRemovesTheRow() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).get();
        String token = signIn(start);
        claim(start, 1, token);
        claim(start, 3, token);
        Activity activity = Robolectric.buildActivity(InboxActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.historyList_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // The refresh is refused as an ended session and brings no list; the rows stay on screen.
        SettingUtil.getInstance(activity).setProperty("token", "ended");
        pull((PtrFrameLayout) activity.findViewById(R.id.rotate_header_grid_view_frame));
        waitFor(() -> "Session anda telah habis, harap login kembali!".equals(ShadowToast.getTextOfLatestToast()));
        // The real token is restored so that the delete that follows is accepted.
        SettingUtil.getInstance(activity).setProperty("token", token);
        list.getAdapter().getView(0, null, list).findViewById(R.id.promoTokoList_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row is still removed even though the refresh before it failed.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Kopi Susu Botol", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.promoTokoList_title)).getText().toString());
    }

    private static void pull(PtrFrameLayout frame) {
        // Robolectric's clock stands still while the looper idles: the header's scrolls take no time.
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y 10, then move and up at y 600, all at x 100 and time 0. This 590 px
            // downward drag is what the frame takes as a pull.
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
        }
    }

    @Test
    public void serverDownSaysNoConnection() throws Exception {
        // Stopped before the screen is built, so its first load fails; the test waits for any
        // toast, then checks its text.
        StandInServer.stop();
        Robolectric.buildActivity(InboxActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Claims promoId with the given token and returns the "code_barcode" of the coupon found under
     * the answer's "result".
     */
    static String claim(Activity activity, int promoId, String token) throws Exception {
        CommonModel param = new CommonModel();
        param.setProperty("promo_id", promoId);
        CommonModel coupon = (CommonModel) new PromoService(activity).claimBarcodeToko(param, token).getObject("result");
        return coupon.getProperty("code_barcode");
    }
}
