/*
 * Home screen: greets the user with the full_name saved at login and wires seven tiles, each
 * opening its own activity. When launched with the int extra flag equal to 1, as LoginActivity
 * does after a successful login, it runs getDataPromoLimit. That task calls PromoService with the
 * saved token on a worker thread. A status_code of 1 then opens PromoLimitActivity with the
 * promo_limit value; other codes and exceptions are shown as toasts.
 */
package com.vellaren.myindomaret;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SettingUtil;
import com.vellaren.myindomaret.view.TextViewCustom;

import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

public class MainActivity extends AppCompatActivity {

    private TextViewCustom welcomeNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_temp);
        CommonUtils.setCustomActionBar(this, "My Vellaren",
                CommonUtils.TypeActionBar.HOME);

        welcomeNote = (TextViewCustom)findViewById(R.id.main_welcomeNote);
        String user = SettingUtil.getInstance(this).getProperty("full_name");
        // The greeting is built from stored settings, so it reflects the last saved login.
        welcomeNote.setText("Hi, " + user);

        // Defaults to 0, so launches without the extra skip the promo-limit fetch.
        int flag = getIntent().getIntExtra("flag", 0);

        // Each tile only starts its target activity; none passes extras.
        findViewById(R.id.main_promotoko).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, PromoTokoActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.main_promodigital).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, PromoDigitalListActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.main_cariprodukkhusus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, PromoCariProdukKhususListActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.main_iklanBerhadiah).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, IklanBerhadiahActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.main_paketBelanjaHemat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, PaketBelanjaHematActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.main_mediaVellaren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, MediaVellarenActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.main_keluargaBahagia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, KeluargaBahagiaActivity.class);
                startActivity(i);
            }
        });

        // Started after all listeners are set; its result may open PromoLimitActivity over this
        // screen.
        if(flag == 1) {
            new getDataPromoLimit().execute();
        }
    }

    /**
     * Reads the token and calls the service in doInBackground; onPostExecute uses isError and
     * returnModel to choose between a toast and opening PromoLimitActivity.
     */
    private class getDataPromoLimit extends AsyncTask<String, String, String> {

        private CommonModel returnModel = new CommonModel();
        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            String errors = null;
            // Unknown-host and refused-connection failures both map to the fixed text "No internet
            // connection."; any other exception passes its own message, which can be null.
            try {
                String token = SettingUtil.getInstance(MainActivity.this).getProperty("token");
                PromoService service = new PromoService(MainActivity.this);
                // returnModel starts as an empty CommonModel and is replaced only when
                // getPromoLimit returns.
                returnModel = service.getPromoLimit(token);
            } catch (UnknownHostException uhe) {
                isError = true;
                errors = "No internet connection.";
            } catch (HttpHostConnectException hhce) {
                isError = true;
                errors = "No internet connection.";
            } catch (Exception ex) {
                isError = true;
                errors = ex.getMessage();
            }
            return errors;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            if(isError) Toast.makeText(MainActivity.this, s,
                    Toast.LENGTH_SHORT).show();
            else {
                // equals(1) compares against a boxed Integer, so only an Integer status_code of 1
                // opens the promo-limit screen; a Long or String value, or any other code, falls
                // through to the errors toast.
                if(returnModel.getObject("status_code").equals(1)) {
                    String promo_limit = returnModel.getProperty("promo_limit");
                    Intent i = new Intent(MainActivity.this, PromoLimitActivity.class);
                    // promo_limit is forwarded as a String extra under the same key.
                    i.putExtra("promo_limit", promo_limit);
                    startActivity(i);
                } else {
                    Toast.makeText(MainActivity.this, returnModel.getProperty("errors"),
                            Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(s);
        }
    }
}
