/*
 * Shows the digital promo layout as a borderless, transparent dialog-style screen that closes when
 * its cancel button is tapped.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class PromoDigitalDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //removing title and background for customize view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // activity frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.activity_promo_digital_dialog);

        //Add event click listener on cancel button
        findViewById(R.id.promoDigitalDialog_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns the user to the screen that opened this one.
                finish();
            }
        });

    }
}
