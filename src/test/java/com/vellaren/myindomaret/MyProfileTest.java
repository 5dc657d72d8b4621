/*
 * Covers both profile screens, whose fields are read from values stored by SettingUtil. On
 * MyProfileActivity, the date is changed through a DatePickerDialog and the name is edited. The
 * save is triggered through CommonUtils.mSaveTextView, and the values written to
 * setting.properties are checked. Signing out empties the token and starts LoginActivity. On
 * ProfileActivity, the inbox tab shows an empty view before any claim and one coupon row after a
 * claim. With the server stopped, a toast reports there is no connection, and the profile tab's
 * sign-out works the same way.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyProfileTest extends AppTest {

    @Test
    public void showsEditsSavesAndSignsOut() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).get();
        signIn(start);
        SettingUtil util = SettingUtil.getInstance(start);
        // The extra fields are written with updateSettings before the screen is created, which is
        // when the screen reads them.
        util.setProperty("dob", "17/08/1990");
        util.setProperty("id_card", "3171011708900001");
        util.setProperty("phone_no", "81234567890");
        util.updateSettings();

        Activity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("Budi Santoso", text(activity, R.id.profile_username));
        assertEquals(EMAIL, text(activity, R.id.profile_email));
        assertEquals("17/08/1990", text(activity, R.id.profile_ttl));
        assertEquals("3171011708900001", text(activity, R.id.profile_ktp));

        // Tapping the date field opens a date picker, taken as the latest dialog.
        activity.findViewById(R.id.profile_ttl).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 is March. The field then shows "05-March-1990", a format
        // unlike the stored "17/08/1990".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05-March-1990", text(activity, R.id.profile_ttl));

        ((EditText) activity.findViewById(R.id.profile_username)).setText("Budi S");
        // The save control is reached through the static CommonUtils.mSaveTextView.
        CommonUtils.mSaveTextView.performClick();
        waitFor(() -> "Data berhasil dirubah!".equals(ShadowToast.getTextOfLatestToast()));
        Properties stored = new Properties();
        // The file in the app's files directory is read directly, so the check covers what was
        // written out, not only the values held in memory.
        try (FileInputStream in = new FileInputStream(activity.getFileStreamPath("setting.properties"))) {
            stored.load(in);
        }
        assertEquals("05-March-1990", stored.getProperty("dob"));
        assertEquals("Budi S", stored.getProperty("full_name"));

        activity.findViewById(R.id.profile_btnSignOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signing out leaves the token as an empty string.
        assertEquals("", SettingUtil.getInstance(activity).getProperty("token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileTabsShowStoredProfileAndCoupons() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).get();
        String token = signIn(start);
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Budi Santoso", text(profile, R.id.profile_username));
        assertEquals(EMAIL, text(profile, R.id.profile_email));

        // Before any claim, the list's empty view is visible.
        inboxTab(profile);
        assertEquals(View.VISIBLE, profile.findViewById(android.R.id.empty).getVisibility());
        // Promo 3 is claimed, then the test switches to the profile tab and back, so the inbox tab
        // loads again and shows the coupon.
        String code = InboxTest.claim(start, 3, token);
        profile.findViewById(R.id.profile_btnProfile).performClick();
        ListView list = inboxTab(profile);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Aktif 7 hari lagi", ((TextView) row.findViewById(R.id.promoTokoList_info)).getText().toString());
        row.performClick();
        // Tapping the row starts a screen with that coupon's code as the "code_barcode" extra.
        assertEquals(code, shadowOf(profile).getNextStartedActivity().getStringExtra("code_barcode"));

        // Opening the tab with the server stopped ends in the no-connection toast.
        StandInServer.stop();
        inboxTab(profile);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        // The sign-out button is on the profile tab, so the test switches back to it first.
        profile.findViewById(R.id.profile_btnProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.profile_btnSignOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SettingUtil.getInstance(profile).getProperty("token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the inbox tab and waits until its answer has come. */
    private static ListView inboxTab(Activity profile) throws Exception {
        profile.findViewById(R.id.profile_btnInbox).performClick();
        // The progress bar may not exist until the tab's view is built; once it exists and is
        // gone, the answer has been handled, whether or not it succeeded.
        waitFor(() -> profile.findViewById(R.id.historyList_pBar) != null
                && profile.findViewById(R.id.historyList_pBar).getVisibility() == View.GONE);
        return (ListView) profile.findViewById(R.id.historyList_listView);
    }

    private static String text(Activity activity, int id) {
        // Every checked field is an EditText, including the date field.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
