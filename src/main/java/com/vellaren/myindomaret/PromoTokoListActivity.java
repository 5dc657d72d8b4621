/*
 * Fetches and lists store promotions for the category given in the launching intent. onCreate
 * reads the "param" and "name" extras, binds the list and progress bar, builds the image options,
 * then starts FetchPromo. FetchPromo calls PromoService off the UI thread with the saved token.
 * Back on the UI thread it shows the list through PromoTokoListAdapter, a login prompt on status
 * code 3, or a toast. The adapter reuses row views through ViewHolder, loads each image with the
 * shared ImageLoader and the options from onCreate, and opens one of two detail screens depending
 * on param.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.utils.AnimateFirstDisplayListener;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SettingUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class PromoTokoListActivity extends AppCompatActivity {
    private ListView lv;
    /**
     * Filled from the "param" extra in onCreate; it is sent to the service and also decides which
     * detail screen a row click opens.
     */
    String param = "";
    String title = "";
    /**
     * Hidden at the end of onPostExecute on every branch, so it covers the whole fetch whatever
     * the outcome.
     */
    private ProgressBar pBar;
    /**
     * Built in onCreate before FetchPromo starts, so it exists by the time the adapter draws its
     * first row.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar's home button just closes this screen; any other item is left to the
        // superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_toko_list);

        param = getIntent().getStringExtra("param");
        title = getIntent().getStringExtra("name");

        lv = (ListView)findViewById(R.id.promoTokoList_listView);
        CommonUtils.setCustomActionBar(this, title, CommonUtils.TypeActionBar.ACTIVITY);
        pBar = (ProgressBar)findViewById(R.id.promoTokoList_pBar);

        // The same solid drawable is shown while an image loads and when its URI is empty; only
        // failed loads get the error icon, and images are cached in memory but not on disk.
        ColorDrawable cd = new ColorDrawable(0xE1E1E1E1);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(cd)
                .showImageForEmptyUri(cd)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // Started last so that lv, pBar and options are all assigned before onPostExecute or the
        // adapter read them.
        new FetchPromo().execute();
    }

    private class FetchPromo extends AsyncTask<String, String, String>{
        /**
         * Holds the whole service reply; the status_code and message read in onPostExecute come
         * from here.
         */
        CommonModel modelResult = new CommonModel();
        PromoTokoListAdapter adapter;
        List<CommonModel> list = new Vector<>();
        /**
         * Set only in the catch blocks; onPostExecute checks it first, so after a failure the
         * reply fields are never read.
         */
        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            // Stays null on success; on failure it becomes the toast text.
            String result = null;
            try{
                String token = SettingUtil.getInstance(PromoTokoListActivity.this).getProperty("token");
                PromoService service = new PromoService(getApplicationContext());
                modelResult = service.getPromoToko(param, token);
                // The "result" entry is cast straight to a list; if that entry is null the list is
                // null and onPostExecute moves on to the status checks.
                list = (List<CommonModel>) modelResult.getObject("result");
            }catch (UnknownHostException ex){
                isError = true;
                result = "No internet connection.";
            }catch (HttpHostConnectException ex){
                isError = true;
                result = "No internet connection.";
            }catch (Exception ex){
                isError = true;
                result = ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isError){
                Toast.makeText(PromoTokoListActivity.this, s, Toast.LENGTH_SHORT).show();
            }
            else if(list != null && modelResult.getObject("status_code").equals(1)){
                adapter = new PromoTokoListAdapter(list);
                TextView emptyText = (TextView)findViewById(android.R.id.empty);
                emptyText.setText("Mohon maaf, untuk sementara promo sudah habis");
                lv.setEmptyView(emptyText);
                lv.setAdapter(adapter);
            }
            else if(modelResult.getObject("status_code").equals(3)){
                // session expired: send the user back to the login screen
                AlertDialog.Builder builder = new AlertDialog.Builder(PromoTokoListActivity.this);
                // The dialog cannot be dismissed, and the Login button starts LoginActivity with
                // NEW_TASK and CLEAR_TASK, so this screen is removed and back cannot return to it.
                builder.setMessage("Session anda telah habis, harap login kembali!")
                        .setCancelable(false)
                        .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(PromoTokoListActivity.this, LoginActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
                Toast.makeText(PromoTokoListActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
            // Placed after the if/else chain so the spinner goes away on success, error, expired
            // session and other status codes alike.
            pBar.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's child views in the row's tag so findViewById runs only when the row is first
     * inflated.
     */
    private static class ViewHolder {
        TextView title;
        TextView subTitle;
        TextView info;
        ImageView image;
        ProgressBar pBar;
    }

    private class PromoTokoListAdapter extends BaseAdapter {
        private List<CommonModel> list;

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public PromoTokoListAdapter(List<CommonModel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart; clicks work from the bound
            // item instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommonModel item = (CommonModel) getItem(position);
            ViewHolder holder;
            // A null convertView means a fresh row that must be inflated and tagged; otherwise a
            // recycled row's holder is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_promo_toko_list, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.promoTokoList_title);
                holder.image = (ImageView) convertView.findViewById(R.id.promoTokoList_image);
                holder.info = (TextView) convertView.findViewById(R.id.promoTokoList_info);
                holder.subTitle = (TextView)convertView.findViewById(R.id.promoTokoList_subtitle);
                holder.pBar = (ProgressBar) convertView.findViewById(R.id.promoTokoList_pBar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.subTitle.setText(item.getProperty("description"));
            holder.title.setText(item.getProperty("title"));
            // Built from the quantity and allocation values; for example, 5 and 20 give "Sisa 5
            // dari 20".
            holder.info.setText("Sisa " + item.getObject("quantity") + " dari " + item.getObject("allocation"));

            // The singleton loader has to be initialised before displayImage, so it is initialised
            // with the default configuration on every bind.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            // The image URL is the HOME_URL string resource with the item's "image" property
            // appended.
            imageLoader.displayImage(getString(R.string.HOME_URL)+item.getProperty("image"), holder.image, options, animateFirstListener);
            // The listener is replaced on every bind, so a recycled row opens the item it
            // currently shows, not the one it was inflated for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A param of "3" opens DetailPromoStoreActivity; any other value opens
                    // DetailPromoTokoSuperHematActivity. Both get the item as the "promo" extra.
                    if(!param.equals("3")) {
                        Intent i = new Intent(PromoTokoListActivity.this, DetailPromoTokoSuperHematActivity.class);
                        i.putExtra("promo", item);
                        startActivity(i);
                    }
                    else{
                        Intent i = new Intent(PromoTokoListActivity.this, DetailPromoStoreActivity.class);
                        i.putExtra("promo", item);
                        startActivity(i);
                    }
                }
            });
            return convertView;
        }
    }
}
