/*
 * Shows the share popup layout as a borderless, transparent window with no title bar.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class PopShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //removing title and background for customize view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Content is set after requestWindowFeature, which Android requires to come before any
        // content is added.
        setContentView(R.layout.activity_popupshare);
    }
}
