package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.vellaren.myindomaret.fragment.InboxFragment;
import com.vellaren.myindomaret.fragment.MyProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogScreensTest extends AppTest {

    @Test
    public void dialogsOpenAndCloseAndProfileTabsSwitch() throws Exception {
        Intent limit = new Intent().putExtra("promo_limit", "2");
        Activity activity = Robolectric.buildActivity(PromoLimitActivity.class, limit).setup().get();
        assertEquals("Sisa promo hari ini: 2", ((TextView) activity.findViewById(R.id.promoLimit_textView)).getText().toString());
        activity.findViewById(R.id.promoLimit_close).performClick();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(PopShareActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(PromoDigitalDialogActivity.class).setup().get();
        activity.findViewById(R.id.promoDigitalDialog_btnCancel).performClick();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(DetailPromoDialogActivity.class).setup().get();
        activity.findViewById(R.id.dialog_btnCancel).performClick();
        assertTrue(activity.isFinishing());

        AppCompatActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(tab(profile) instanceof MyProfileFragment);
        profile.findViewById(R.id.profile_btnInbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(profile) instanceof InboxFragment);
        profile.findViewById(R.id.profile_btnProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(profile) instanceof MyProfileFragment);
    }

    private static Fragment tab(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.profile_fragmentlayout);
    }
}
