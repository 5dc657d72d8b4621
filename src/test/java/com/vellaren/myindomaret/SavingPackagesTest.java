/*
 * Loads the saving-packages grid for a signed-in user, checks that its rows sit directly below the
 * header, and checks its second package. It then follows that package to its detail screen and to
 * the cart popup, and closes the popup. Each next screen is built from the intent the previous one
 * started, so extras travel exactly as the app sets them.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.vellaren.myindomaret.model.CommonModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavingPackagesTest extends AppTest {

    @Test
    public void gridOpensPackageDetailThenCart() throws Exception {
        signIn(Robolectric.buildActivity(Activity.class).get());
        // Only create runs here so that the packages can arrive before the first layout. Start,
        // resume and visible follow after the adapter exists.
        ActivityController<PaketBelanjaHematActivity> controller = Robolectric.buildActivity(PaketBelanjaHematActivity.class).create();
        Activity activity = controller.get();
        final GridView grid = (GridView) activity.findViewById(R.id.view);
        waitFor(() -> grid.getAdapter() != null);
        // The packages came before the first layout: the rows still start below the whole header.
        controller.start().resume().visible();
        // Idling the main looper runs the pending layout, so getBottom and getTop hold real
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
        View header = ((ViewGroup) grid.getParent()).getChildAt(0);
        // The first child of the grid's parent is the header. The top of the first grid row must
        // equal the header's bottom, with no gap and no overlap.
        assertEquals(header.getBottom(), grid.getChildAt(0).getTop());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Paket Dapur", ((CommonModel) grid.getAdapter().getItem(1)).getProperty("title"));

        // A view taken from getView and clicked outside the grid fires only its own click
        // listener, not the grid's item-click listener.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailPaketBelanjaHematActivity.class.getName(), detail.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DetailPaketBelanjaHematActivity.class, detail).setup().get();
        assertEquals("Paket Dapur", ((TextView) screen.findViewById(R.id.layoutDetailPaketBelanja_title)).getText().toString());
        assertEquals("Beras, minyak, gula dan garam", ((TextView) screen.findViewById(R.id.layoutDetailPaketBelanja_desc)).getText().toString());

        screen.findViewById(R.id.layoutDetailPaketBelanja_cart).performClick();
        Intent cart = shadowOf(screen).getNextStartedActivity();
        assertEquals(CartPopUpActivity.class.getName(), cart.getComponent().getClassName());
        Activity popup = Robolectric.buildActivity(CartPopUpActivity.class, cart).setup().get();
        popup.findViewById(R.id.cartPopUp_btnClose).performClick();
        // isFinishing is true right after the click, so the close button finishes the popup
        // synchronously.
        assertTrue(popup.isFinishing());
    }
}
