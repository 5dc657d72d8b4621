package com.vellaren.myindomaret;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vellaren.myindomaret.utils.BarcodeUtil;

/**
 * Popup with the barcode of an inbox coupon, given as "code_barcode". The other barcode popups
 * extend it and only change where the code comes from.
 */
public class BarcodeHistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //removing title and background for customize view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_barcode_dialog);

        findViewById(R.id.barcode_btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showBarcode();
    }

    protected void showBarcode() {
        BarcodeUtil.show(this, getIntent().getStringExtra("code_barcode"));
    }
}
