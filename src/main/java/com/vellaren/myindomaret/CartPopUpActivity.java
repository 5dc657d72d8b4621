/*
 * Shows the cart popup layout as a titleless window on a transparent background, and its close
 * button dismisses it back to the screen below.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class CartPopUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //removing title and background for customize view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_cart_popup);

        findViewById(R.id.cartPopUp_btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so a caller that used startActivityForResult receives
                // RESULT_CANCELED.
                finish();
            }
        });
    }
}
