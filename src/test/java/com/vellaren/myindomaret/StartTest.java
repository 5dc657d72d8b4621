/*
 * Checks where the splash screen leads. With a puzzle on the server it goes to the price guess.
 * With the server down it goes to login with a toast when no token is stored, or to main when one
 * is. When the server reports a newer version it shows an update alert. The start helper builds a
 * splash and waits for the activity it starts.
 */
package com.vellaren.myindomaret;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.vellaren.myindomaret.model.CommonModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    private static Intent start() throws Exception {
        final ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        waitFor(() -> splash.peekNextStartedActivity() != null);
        return splash.getNextStartedActivity();
    }

    @Test
    public void puzzleOnServerOpensPriceGuessWithIt() throws Exception {
        Intent next = start();
        assertEquals(TebakHargaActivity.class.getName(), next.getComponent().getClassName());
        // The puzzle is nested: the data extra holds the whole response, and that response's
        // result entry is the puzzle model.
        CommonModel puzzle = (CommonModel) ((CommonModel) next.getSerializableExtra("data")).getObject("result");
        assertEquals("Tebak Harga Minyak Goreng", puzzle.getProperty("name"));
    }

    @Test
    public void serverDownGoesToLoginOrWithATokenToMain() throws Exception {
        StandInServer.stop();
        // With no token stored, a server that is down leads to login.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        // The server runs again only long enough to sign in and store a token. It is then stopped,
        // so the next start shows that a stored token alone leads to main.
        StandInServer.restart();
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
        StandInServer.stop();
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void newerVersionOnServerAsksForTheUpdate() throws Exception {
        // Every request gets this reply, which reports version 1.1; the splash must treat that as
        // newer than the app.
        HttpServer newer = answerEverything(200, "{\"status_code\":1,\"message\":\"\",\"errors\":[],\"version\":\"1.1\"}");
        try {
            final ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Silahkan download versi terbaru."));
            // No screen is started while the update alert is up.
            assertNull(splash.getNextStartedActivity());
        } finally {
            // Stopped in finally so its port is freed even when an assertion fails.
            newer.stop(0);
        }
    }
}
