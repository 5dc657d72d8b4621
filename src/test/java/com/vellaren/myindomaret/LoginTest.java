/*
 * Drives LoginActivity through its form. A good login stores the profile and opens MainActivity
 * with flag 1. A login with a "tebakHarga" extra also sends that guess and toasts the result. A
 * wrong password and a stopped server are each reported by a toast. An HTML error page in place of
 * JSON is reported by the text of its title.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.vellaren.myindomaret.utils.SettingUtil;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** Opens the login screen with the given intent, types the account in and taps the button. */
    private static Activity login(Intent intent, String password) throws Exception {
        // The intent lets a test pass extras such as "tebakHarga" to the screen.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // The click only starts the login; its result comes later, so callers wait for a toast or
        // a started activity.
        activity.findViewById(R.id.login_btnLogin).performClick();
        return activity;
    }

    @Test
    public void loginStoresProfileAndOpensMainWithFlag() throws Exception {
        final Activity activity = login(new Intent(), PASSWORD);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("flag", 0));
        SettingUtil settings = SettingUtil.getInstance(activity);
        assertEquals("Budi Santoso", settings.getProperty("full_name"));
        // The phone number was never typed, so it must come from the login answer that the screen
        // stored.
        assertEquals("81234567890", settings.getProperty("phone_no"));
        // Only the token's length is checked, 32 characters, as its value differs on each login.
        assertEquals(32, settings.getProperty("token").length());
    }

    @Test
    public void loginWithAGuessSendsIt() throws Exception {
        // "28500" is sent along as a price guess, and the toast confirms it was correct.
        final Activity activity = login(new Intent().putExtra("tebakHarga", "28500"), PASSWORD);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Selamat, tebakan anda benar!", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("flag", 0));
    }

    @Test
    public void wrongPasswordOrServerDownIsToasted() throws Exception {
        Activity activity = login(new Intent(), "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The message is compared exactly, including the space and newline at its end.
        assertEquals("Email atau password salah \n", ShadowToast.getTextOfLatestToast());

        // With the server down, a second login screen gets "No internet connection.".
        StandInServer.stop();
        login(new Intent(), PASSWORD);
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // Checks the first screen: the wrong password left it without a started activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void htmlErrorPageIsToldByItsTitle() throws Exception {
        // A proxy in front of the server answers with its own page instead of JSON.
        HttpServer proxy = answerEverything(502, "<html><head><title>502 Bad Gateway</title></head><body>nginx</body></html>");
        // The finally stops the proxy even when an assertion fails, which frees the port for the
        // next test.
        try {
            login(new Intent(), PASSWORD);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // Only the text of the page's title is shown, after "Error: ".
            assertEquals("Error: 502 Bad Gateway", ShadowToast.getTextOfLatestToast());
        } finally {
            proxy.stop(0);
        }
    }
}
