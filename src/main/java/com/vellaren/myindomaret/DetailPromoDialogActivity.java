/*
 * Shows a promo as a dialog-style activity with three buttons. Cancel and Simpan both just close
 * it. Gunakan starts an external barcode scan in product mode, and the scanner's reply comes back
 * through onActivityResult.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vellaren.myindomaret.utils.CommonUtils;

public class DetailPromoDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView; together with the transparent
        // window background, it makes the layout float like a dialog over the previous screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_detail_promo_dialog);
        findViewById(R.id.dialog_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.dialog_btnGunakan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks an external app handling the ZXing scan action to scan in product mode. If
                // no app handles it, a toast says so.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                try {
                    // Request code 0 is the value onActivityResult checks to recognise the reply
                    // to this scan.
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    CommonUtils.showToast(DetailPromoDialogActivity.this, "Tidak ada aplikasi pemindai.");
                }
            }
        });

        findViewById(R.id.dialog_btnSimpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only replies to request code 0 that carry RESULT_OK are read, so a cancelled scan skips
        // this block. SCAN_RESULT holds the decoded text and SCAN_RESULT_FORMAT the barcode format
        // reported by the scanner app.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
        }
    }
}
