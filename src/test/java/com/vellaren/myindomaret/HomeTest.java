/*
 * Signs in and opens MainActivity with flag 1. The greeting must come from the stored full name,
 * and the screen must start PromoLimitActivity showing three promos left. Each of the seven
 * feature buttons must start its own screen, and the profile icon in the action bar must open
 * SidebarActivity. The started intents are consumed one by one, so each check sees only the intent
 * from the click just made.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /** After a login (flag 1): greeting, the promo limit popup, the seven features and the profile icon. */
    @Test
    public void greetsShowsPromoLimitAndOpensEachFeature() throws Exception {
        signIn(Robolectric.buildActivity(Activity.class).get());
        // Flag 1 is the value LoginTest expects LoginActivity to pass on to MainActivity after a
        // login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", 1)).setup().get();
        assertEquals("Hi, Budi Santoso", ((TextView) main.findViewById(R.id.main_welcomeNote)).getText().toString());

        ShadowActivity shadow = shadowOf(main);
        // The popup is started only once a background answer arrives, so the test waits; peek
        // leaves the intent for the next line.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent limit = shadow.getNextStartedActivity();
        assertEquals(PromoLimitActivity.class.getName(), limit.getComponent().getClassName());
        Activity popup = Robolectric.buildActivity(PromoLimitActivity.class, limit).setup().get();
        assertEquals("Sisa promo hari ini: 3", ((TextView) popup.findViewById(R.id.promoLimit_textView)).getText().toString());

        // buttons[i] is paired with screens[i], so the two arrays must keep the same length and
        // order.
        int[] buttons = {R.id.main_promotoko, R.id.main_promodigital, R.id.main_cariprodukkhusus, R.id.main_iklanBerhadiah,
                R.id.main_paketBelanjaHemat, R.id.main_mediaVellaren, R.id.main_keluargaBahagia};
        Class<?>[] screens = {PromoTokoActivity.class, PromoDigitalListActivity.class, PromoCariProdukKhususListActivity.class,
                IklanBerhadiahActivity.class, PaketBelanjaHematActivity.class, MediaVellarenActivity.class, KeluargaBahagiaActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // The profile icon sits in the action bar's custom view, not in the activity layout, so it
        // is looked up there.
        main.getSupportActionBar().getCustomView().findViewById(R.id.layoutActionbar_profile).performClick();
        assertEquals(SidebarActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
