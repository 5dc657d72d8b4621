/*
 * Covers claiming store promos. Each promo kind's list leads to its detail screen, and a claim
 * yields a 13-digit code that appears in the user's inbox. Claims are refused once a promo runs
 * out or the daily limit is reached. Screens loaded with an unknown token show the session-expired
 * dialog. claim and shown let each test open the barcode popup from an intent and read what it
 * ends up showing, whether that is a code or a refusal message.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StorePromoTest extends AppTest {

    /** Opens the barcode popup, which claims the promo in the intent, and waits for its text. */
    private static Activity claim(Intent intent) throws Exception {
        Activity dialog = Robolectric.buildActivity(BarcodeDialogActivity.class, intent).setup().get();
        // The claim request runs after setup, so the text starts empty. Waiting for any nonempty
        // text covers both a code and a refusal message.
        waitFor(() -> shown(dialog).length() > 0);
        return dialog;
    }

    private static String shown(Activity dialog) {
        // Trimmed so that whitespace alone does not count as shown text.
        return ((TextView) dialog.findViewById(R.id.barcode_code)).getText().toString().trim();
    }

    @Test
    public void categoryListDetailAndClaimPutsCouponInInbox() throws Exception {
        // The token is kept for the direct inbox query at the end.
        String token = signIn(Robolectric.buildActivity(Activity.class).get());
        PromoTokoActivity menu = Robolectric.buildActivity(PromoTokoActivity.class).setup().get();
        int[] buttons = {R.id.promoToko_superHemat, R.id.promoToko_produkBaru, R.id.promoToko_produkKhusus};
        String[] infos = {"Sisa 10 dari 20", "Sisa 25 dari 25", "Sisa 8 dari 10"};
        // The third kind opens the general store-promo detail, not the super-hemat one.
        Class<?>[] details = {DetailPromoTokoSuperHematActivity.class, DetailPromoTokoSuperHematActivity.class, DetailPromoStoreActivity.class};
        Intent detail = null;
        // The buttons are walked from last to first, so detail ends up holding button 0's
        // super-hemat intent, which the claim below uses.
        for (int i = 2; i >= 0; i--) {
            menu.findViewById(buttons[i]).performClick();
            Intent list = shadowOf(menu).getNextStartedActivity();
            // The list learns its kind from param, the button index plus one as a string, "1" to
            // "3".
            assertEquals(String.valueOf(i + 1), list.getStringExtra("param"));
            Activity screen = Robolectric.buildActivity(PromoTokoListActivity.class, list).setup().get();
            ListView lv = (ListView) screen.findViewById(R.id.promoTokoList_listView);
            waitFor(() -> lv.getAdapter() != null);
            assertEquals(infos[i], ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.promoTokoList_info)).getText().toString());
            lv.getAdapter().getView(0, null, lv).performClick();
            detail = shadowOf(screen).getNextStartedActivity();
            assertEquals(details[i].getName(), detail.getComponent().getClassName());
        }
        Activity superHemat = Robolectric.buildActivity(DetailPromoTokoSuperHematActivity.class, detail).setup().get();
        superHemat.findViewById(R.id.detailPromoSuperhemat_btnOK).performClick();
        String code = shown(claim(shadowOf(superHemat).getNextStartedActivity()));
        // The code is the assertion message, so a failed match shows what was displayed.
        assertTrue(code, code.matches("\\d{13}"));

        // getMyInbox is called directly with the stored token. Its result entry is cast unchecked
        // to a list of models.
        List<CommonModel> inbox = (List<CommonModel>) new PromoService(superHemat).getMyInbox(token).getObject("result");
        assertEquals(1, inbox.size());
        // Title and code are joined in one assertion so that a mismatch shows both.
        assertEquals("Minyak Goreng 2L " + code, inbox.get(0).getProperty("title") + " " + inbox.get(0).getProperty("code_barcode"));
    }

    @Test
    public void claimRefusedWhenNoneLeftOrDailyLimitReached() throws Exception {
        signIn(Robolectric.buildActivity(Activity.class).get());
        // Worked through: claims 1, 3 and 4 succeed, which makes three successes and reaches the
        // limit of 3, so claim 5 is refused. Claim 2 is refused because promo 2 had only one left.
        String[] expected = {"\\d{13}", "Mohon maaf, promo sudah habis", "\\d{13}", "\\d{13}", "Batas promo harian anda sudah habis"};
        int[] promoIds = {2, 2, 1, 1, 1}; // promo 2 has one left; the daily limit is 3
        for (int i = 0; i < promoIds.length; i++) {
            CommonModel promo = new CommonModel();
            promo.setProperty("id", promoIds[i]);
            Activity dialog = claim(new Intent().putExtra("promo", promo));
            // matches requires the whole text to fit, so a refusal must equal its message exactly.
            assertTrue(shown(dialog), shown(dialog).matches(expected[i]));
            // A refusal leaves no empty barcode area above its message.
            assertEquals(shown(dialog), expected[i].startsWith("\\d") ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.barcode_image).getVisibility());
        }
    }

    /** A token the server does not know: each screen that loads with it asks for a new login. */
    @Test
    public void expiredSessionShowsLoginDialog() throws Exception {
        // An unknown token is written straight into the settings, with no sign-in.
        SettingUtil.getInstance(Robolectric.buildActivity(Activity.class).get()).setProperty("token", "made-up-token");
        CommonModel promo = new CommonModel();
        promo.setProperty("id", 1);
        // One intent serves all four screens: the list screens read param and the barcode popup
        // reads promo.
        Intent intent = new Intent().putExtra("param", "1").putExtra("promo", promo);
        Class<?>[] screens = {PromoTokoListActivity.class, PromoCariProdukKhususListActivity.class,
                PromoDigitalListActivity.class, BarcodeDialogActivity.class};
        for (Class<?> cls : screens) {
            // Remembering the latest dialog before each screen opens lets the wait spot a new
            // dialog instead of the one left by the previous screen.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Activity screen = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(cls.getName(), "Session anda telah habis, harap login kembali!", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work the OK handler posts before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent login = shadowOf(screen).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // The flags must be exactly these two, so login opens in a new task that replaces the
            // old one.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        }
    }
}
