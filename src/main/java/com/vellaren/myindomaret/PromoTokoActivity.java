/*
 * Offers a menu of store promo categories plus a QR code check. The three category buttons each
 * open PromoTokoListActivity with a display name and a param of 1, 2 or 3. The scan button first
 * shows InfoDialogActivity; its OK result launches an external scanner, and FetchPromo sends the
 * scanned text with the session token to the server. When the server accepts it, the first
 * returned item opens in DetailScanQRCodeActivity.
 */
package com.vellaren.myindomaret;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SettingUtil;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class PromoTokoActivity extends AppCompatActivity
{
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up button closes the screen.
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_toko);

        CommonUtils.setCustomActionBar(this, "PROMO TOKO", CommonUtils.TypeActionBar.ACTIVITY);

        // The category choice is passed as strings: "name" for the list title and "param" for the
        // category code.
        findViewById(R.id.promoToko_superHemat).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(PromoTokoActivity.this, PromoTokoListActivity.class);
                i.putExtra("name", "PROMO HEMAT");
                i.putExtra("param", "1");
                startActivity(i);
            }
        });


        findViewById(R.id.promoToko_produkBaru).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(PromoTokoActivity.this, PromoTokoListActivity.class);
                i.putExtra("name", "PRODUK BARU");
                i.putExtra("param", "2");
                startActivity(i);
            }
        });

        findViewById(R.id.promoToko_produkKhusus).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(PromoTokoActivity.this, PromoTokoListActivity.class);
                i.putExtra("name", "PRODUK KHUSUS");
                i.putExtra("param", "3");
                startActivity(i);
            }
        });

        findViewById(R.id.promoToko_scanQR).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PromoTokoActivity.this, InfoDialogActivity.class);
                // Request code 1 marks the info dialog's result, handled in onActivityResult.
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Two request codes are in use: 0 is the scanner's reply and 1 is the info dialog's.
        // Results other than RESULT_OK are ignored in both.
        if(requestCode == 0)
        {
            if (resultCode == RESULT_OK) {
                // SCAN_RESULT holds the decoded QR text, passed unchanged to FetchPromo as
                // params[0].
                String contents = data.getStringExtra("SCAN_RESULT");

                new FetchPromo().execute(contents);
            }
        }
        else if(requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                // Needs an app that handles the ZXing SCAN action, limited to QR codes; without one
                // a toast says so. Its SCAN_RESULT text comes back with request code 0.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try {
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    CommonUtils.showToast(PromoTokoActivity.this, "Tidak ada aplikasi pemindai.");
                }
            }
        }
    }

    /**
     * Checks a scanned QR text with the server and opens the first matching item.
     */
    private class FetchPromo  extends AsyncTask<String, String, String>
    {
        CommonModel modelResult = new CommonModel();
        List<CommonModel> list = new Vector<CommonModel>();
        private boolean isError = false;
        @Override
        protected String doInBackground(String... params) {
            try
            {
                String token = SettingUtil.getInstance(PromoTokoActivity.this).getProperty("token");
                PromoService service = new PromoService(getApplicationContext());
                modelResult = service.checkQRCode(params[0], token);
                // If "result" holds something other than a List, the cast throws
                // ClassCastException, which lands in the generic catch, and its message is
                // toasted.
                list = (List<CommonModel>)modelResult.getObject("result");
            }
            catch (UnknownHostException ex)
            {
                // Both connection failures give the same fixed text; other exceptions use their
                // own message.
                isError = true;
                return "No internet connection.";
            }
            catch (HttpHostConnectException ex)
            {
                isError = true;
                return "No internet connection.";
            }
            catch (Exception ex)
            {
                isError = true;
                return ex.getMessage();
            }


            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            if(isError)
                Toast.makeText(PromoTokoActivity.this, s, Toast.LENGTH_SHORT).show();
            else
            {
                // Only the first entry of the result list is opened. Any other status_code shows
                // the server's "message".
                if(list != null && modelResult.getObject("status_code").equals(1))
                {
                    Intent i = new Intent(PromoTokoActivity.this, DetailScanQRCodeActivity.class);
                    CommonModel item = list.get(0);
                    i.putExtra("item", item);
                    startActivity(i);
                }
                else if(modelResult.getObject("status_code").equals(0))
                    Toast.makeText(PromoTokoActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(PromoTokoActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
