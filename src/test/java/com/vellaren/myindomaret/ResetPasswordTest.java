/*
 * Checks the password-reset screen on one activity across two server states. With the server
 * stopped, a toast appears and the screen stays open. After a restart, the server's message
 * appears in an alert, and only that alert's OK button closes the screen.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ResetPasswordTest extends AppTest {

    @Test
    public void resetShowsServerMessageAndClosesOnOkAfterServerDownToast() throws Exception {
        final Activity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.reset_email)).setText(EMAIL);

        StandInServer.stop();
        activity.findViewById(R.id.reset_btnSend).performClick();
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        StandInServer.restart();
        activity.findViewById(R.id.reset_btnSend).performClick();
        // ProgressDialog is itself an AlertDialog, so the wait passes over it until the result
        // alert becomes the latest dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password baru telah dikirim ke email anda.", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may follow the click asynchronously, so it is polled rather than asserted at
        // once.
        waitFor(activity::isFinishing);
    }
}
