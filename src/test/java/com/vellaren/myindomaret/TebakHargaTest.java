/*
 * Tests the price-guess screen with the puzzle fetched from the server, the same way the splash
 * passes it. A signed-in guess is sent and leads to main with a success toast. A signed-out guess
 * is shown with a thousands dot and, once the user agrees to log in, is handed to login as plain
 * digits.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vellaren.myindomaret.service.PromoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TebakHargaTest extends AppTest {

    /** Opens the puzzle screen as the splash does, with the puzzle from the server, and types the price. */
    private static Activity guess(String price) throws Exception {
        // getTebakHarga runs synchronously on the test thread, and its whole response model goes
        // into the data extra.
        Intent intent = new Intent().putExtra("data", new PromoService(RuntimeEnvironment.getApplication()).getTebakHarga());
        Activity activity = Robolectric.buildActivity(TebakHargaActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.tebakHarga_edittextHarga)).setText(price);
        return activity;
    }

    @Test
    public void loggedInGuessIsSentAndMainOpens() throws Exception {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // The test expects 28500 to be judged a correct guess.
        final Activity activity = guess("28500");
        assertEquals("Tebak Harga Minyak Goreng", ((TextView) activity.findViewById(R.id.tebakHarga_title)).getText().toString());
        activity.findViewById(R.id.tebakHarga_btnOK).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Selamat, tebakan anda benar!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void priceIsFormattedAndCarriedToLoginWhenLoggedOut() throws Exception {
        final Activity activity = guess("12500");
        // Setting "12500" shows "12.500", so the field regroups thousands with a dot as its text
        // changes.
        assertEquals("12.500", ((EditText) activity.findViewById(R.id.tebakHarga_edittextHarga)).getText().toString());
        activity.findViewById(R.id.tebakHarga_btnOK).performClick();
        // There is no wait because, without a stored token, the login prompt appears during the
        // click itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Anda harus login terlebih dahulu!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds the digits without the dot, so the formatting is removed before the
        // guess is passed on.
        assertEquals("12500", next.getStringExtra("tebakHarga"));
    }
}
