/*
 * Exercises the registration form through one helper that fills every field and submits. The tests
 * check the welcome dialog and the hand-off to main, the validation messages for empty or short
 * input, and the no-connection toast when the server is stopped. The success path reads the email
 * and full name back from SettingUtil, so it depends on registration storing them.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vellaren.myindomaret.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegistrasiTest extends AppTest {

    /** Opens registration (with the guess extra when given), fills the form and taps the button. */
    static Activity register(String tebakHarga, String phone, String ktp) {
        // The tebakHarga extra is put even when the value is null, so every call builds the same
        // intent shape.
        Activity activity = Robolectric.buildActivity(RegistrasiActivity.class,
                new Intent().putExtra("tebakHarga", tebakHarga)).setup().get();
        ((EditText) activity.findViewById(R.id.register_namaLengkap)).setText("Sari Dewi");
        ((EditText) activity.findViewById(R.id.register_noHp)).setText(phone);
        ((EditText) activity.findViewById(R.id.register_email)).setText("sari@example.com");
        ((EditText) activity.findViewById(R.id.register_password)).setText("rahasia1");
        ((EditText) activity.findViewById(R.id.register_ttl)).setText("05/03/1990");
        ((EditText) activity.findViewById(R.id.register_noKTP)).setText(ktp);
        // The click only starts validation and any server work; each caller waits for its own
        // results.
        activity.findViewById(R.id.register_btnRegistrasi).performClick();
        return activity;
    }

    @Test
    public void registerWithoutGuessLogsInAndOpensMain() throws Exception {
        // A null guess and an empty KTP number take the plain registration path. The 11-digit
        // phone passes the length check that "81234" fails below.
        final Activity activity = register(null, "81299990000", "");
        // Waiting for a dialog that has verify_btn, rather than for any dialog, skips earlier
        // dialogs that lack that button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.verify_btn) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Selamat Datang!", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        dialog.findViewById(R.id.verify_btn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes this fail if the flag extra is missing, not only if it holds
        // another value.
        assertEquals(1, next.getIntExtra("flag", 0));
        assertEquals("sari@example.com", SettingUtil.getInstance(activity).getProperty("email"));
        assertEquals("Sari Dewi", SettingUtil.getInstance(activity).getProperty("full_name"));
    }

    @Test
    public void emptyOrShortFieldsAreRejected() throws Exception {
        // With an empty phone number the whole form is refused with a toast rather than with a
        // field error.
        Activity activity = register(null, "", "");
        assertEquals("Anda harus memasukkan semua data dengan benar!", ShadowToast.getTextOfLatestToast());

        activity = register(null, "81234", "");
        assertEquals("Masukkan no HP anda dengan benar!", ((EditText) activity.findViewById(R.id.register_noHp)).getError().toString());

        // Both the short phone and the six-digit KTP number get field errors from the same submit,
        // and no screen is started.
        activity = register("28500", "81234", "317101");
        assertEquals("Masukkan no HP anda dengan benar!", ((EditText) activity.findViewById(R.id.register_noHp)).getError().toString());
        assertEquals("Masukkan no ktp anda dengan benar!", ((EditText) activity.findViewById(R.id.register_noKTP)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverDownDuringPhoneCheckSaysNoConnection() throws Exception {
        // Stopping the server before the submit makes the phone check fail, which the app reports
        // as no connection.
        StandInServer.stop();
        Activity activity = register(null, "81299990000", "");
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
