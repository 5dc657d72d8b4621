package com.vellaren.myindomaret;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.utils.BarcodeUtil;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.ProgressDialogUtil;
import com.vellaren.myindomaret.utils.SessionDialog;
import com.vellaren.myindomaret.utils.SettingUtil;

import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Claims the store promo in "promo" as a coupon for the signed-in user and shows its barcode. The
 * claimed coupon then stands in the inbox.
 */
public class BarcodeDialogActivity extends BarcodeHistoryActivity {

    @Override
    protected void showBarcode() {
        new ClaimBarcode().execute();
    }

    /**
     * Sends the promo's id with the stored token. Status 1 shows the coupon's barcode, 3 forces a
     * new login, and any other status shows the server's errors in place of the code.
     */
    private class ClaimBarcode extends AsyncTask<String, String, String> {
        ProgressDialogUtil pDialog = null;
        CommonModel modelResult = new CommonModel();
        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                CommonModel promo = (CommonModel) getIntent().getSerializableExtra("promo");
                CommonModel param = new CommonModel();
                param.setProperty("promo_id", promo.getObject("id"));

                String token = SettingUtil.getInstance(BarcodeDialogActivity.this).getProperty("token");
                PromoService service = new PromoService(BarcodeDialogActivity.this);
                modelResult = service.claimBarcodeToko(param, token);
            } catch (UnknownHostException e) {
                isError = true;
                return "No internet connection.";
            } catch (HttpHostConnectException e) {
                isError = true;
                return "No internet connection.";
            } catch (Exception ex) {
                isError = true;
                return ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialogUtil(BarcodeDialogActivity.this, 0);
            pDialog.show();
            pDialog.setCancelable(true);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();

            if (isError) {
                CommonUtils.showToast(BarcodeDialogActivity.this, s);
            } else if (modelResult.getObject("status_code").equals(1)) {
                CommonModel result = (CommonModel) modelResult.getObject("result");
                BarcodeUtil.show(BarcodeDialogActivity.this, result.getProperty("code_barcode"));
            } else if (modelResult.getObject("status_code").equals(3)) {
                SessionDialog.show(BarcodeDialogActivity.this);
            } else {
                // A refusal (none left, promo limit reached) draws no barcode.
                findViewById(R.id.barcode_image).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.barcode_code)).setText(modelResult.getProperty("errors"));
            }
        }
    }
}
