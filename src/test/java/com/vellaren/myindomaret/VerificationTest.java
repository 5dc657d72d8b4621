/*
 * Robolectric tests of the phone verification screen that follows registration. openVerification
 * grants the SMS permissions, sets the SIM country, registers through RegistrasiTest.register and
 * builds VerificationActivity from the intent registration starts. submitCode then confirms the
 * number, polls the server log until the SMS line appears, types its code or a different one,
 * submits it and waits for a titled dialog. The tests check that dialog, the toast, the next
 * screen and the stored phone number.
 */
package com.vellaren.myindomaret;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vellaren.myindomaret.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerificationTest extends AppTest {

    /**
     * Captures exactly four digits. The registered number 81299990000 shows up here and in the
     * stored account as +6281299990000.
     */
    private static final Pattern SMS = Pattern.compile("SMS to \\+6281299990000: Your verification code is (\\d{4})");

    /**
     * Registers with a guess, confirms the number on the verification screen of an Indonesian
     * phone, waits for the SMS the stand-in "sends" and submits the code (the sent one if right).
     */
    private static Activity submitCode(boolean right) throws Exception {
        Activity activity = openVerification();
        activity.findViewById(R.id.confirmButton).performClick();
        final Matcher[] sms = new Matcher[1];
        // The one-element array lets the lambda keep its matcher for the next line. The log is
        // reread on every poll, and find() takes the first matching line in it.
        waitFor(() -> (sms[0] = SMS.matcher(new String(Files.readAllBytes(Paths.get("target/stand-in-server.log"))))).find());
        // The wrong code is the sent one plus one, wrapped and zero-padded, so it always differs:
        // 0412 gives 0413, and 9999 gives 0000.
        String code = right ? sms[0].group(1) : String.format("%04d", (Integer.parseInt(sms[0].group(1)) + 1) % 10000);
        ((EditText) activity.findViewById(R.id.inputCode)).setText(code);
        ((ViewGroup) activity.findViewById(R.id.inputContainer)).getChildAt(1).performClick();
        // Waits until the dialog has a title view, so callers can read it without a null check.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return activity;
    }

    private static Activity openVerification() throws Exception {
        // The permissions and SIM country are set before any activity is built, so they are
        // already in place when the screens start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("id");
        final Activity registration = RegistrasiTest.register("28500", "81299990000", "3171010503900002");
        // Peek leaves the intent queued, and getNextStartedActivity then takes it, so the
        // verification screen is built from the intent registration sent.
        waitFor(() -> shadowOf(registration).peekNextStartedActivity() != null);
        Intent next = shadowOf(registration).getNextStartedActivity();
        return Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
    }

    @Test
    public void rightCodeRegistersAndSendsTheGuess() throws Exception {
        final Activity activity = submitCode(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Selamat!", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        dialog.findViewById(R.id.verify_btn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Selamat, tebakan anda benar!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> account = new HashMap<>();
        account.put("email", "sari@example.com");
        account.put("password", "rahasia1");
        // A login with these credentials returns the full international number, showing that
        // verification stored it.
        assertEquals("+6281299990000", new UserService(activity).login(account).getResult().getPhoneNo());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wrongCodeShowsWrongCodeDialog() throws Exception {
        Activity activity = submitCode(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Kode Salah", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // The whole message shows: its last line ends within the text's height.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) dialog.findViewById(R.id.msg_text);
        assertTrue(message.getText().toString().endsWith("verifikasi di SMS Anda."));
        assertTrue(message.getLayout().getHeight() <= message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
        // A wrong code must not move on to another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverDownDuringPhoneCheckSaysNoConnection() throws Exception {
        Activity activity = openVerification();
        // The server is stopped after the screen opens but before confirming, so only the phone
        // check request fails.
        StandInServer.stop();
        activity.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // The code-entry section stays hidden when the phone check fails.
        assertEquals(View.GONE, activity.findViewById(R.id.linearVerificationCode).getVisibility());
    }
}
