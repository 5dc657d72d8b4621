package com.vellaren.myindomaret.service;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.vellaren.myindomaret.MainActivity;
import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.utils.ProgressDialogUtil;
import com.vellaren.myindomaret.utils.SettingUtil;

import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Constructing it is the whole action: the price guess is sent with the stored token, the
 * server's answer is toasted, and MainActivity opens on a fresh task whatever the answer.
 */
public class TebakHargaService {
    private final Activity activity;
    private final String price;
    /**
     * true when the caller has just logged in; MainActivity then gets flag 1 and shows the promo
     * limit, as it does after a plain login.
     */
    private final boolean afterLogin;

    public TebakHargaService(Activity activity, String price, boolean afterLogin) {
        this.activity = activity;
        this.price = price;
        this.afterLogin = afterLogin;
        new postTebakHarga().execute();
    }

    /**
     * Returns null on success, or the error text with isError set.
     */
    private class postTebakHarga extends AsyncTask<String, String, String> {
        ProgressDialogUtil pDialog = null;
        private CommonModel returnModel = new CommonModel();
        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                String token = SettingUtil.getInstance(activity).getProperty("token");
                PromoService service = new PromoService(activity);
                returnModel = service.answerTebakHarga(price, token);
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
            pDialog = new ProgressDialogUtil(activity, 0);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (isError) {
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
            } else if (returnModel.getObject("status_code").equals(1)) {
                // The message says whether the guess was right.
                Toast.makeText(activity, returnModel.getProperty("message"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, returnModel.getProperty("errors"), Toast.LENGTH_LONG).show();
            }

            Intent i = new Intent(activity, MainActivity.class);
            if (afterLogin) {
                i.putExtra("flag", 1);
            }
            // Clears the task so that Back does not return to the guess, login or registration.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i);
            super.onPostExecute(s);
        }
    }
}
