/*
 * Lists special-product promotions in a ListView. onCreate fixes the request parameter to "6" and
 * the action-bar title, builds the image options, and starts FetchPromo. That task sends the saved
 * token and parameter to the promo service. Its onPostExecute then fills the list through
 * PromoTokoListAdapter, shows a session-expired login dialog, or shows the server's message.
 * Tapping a row opens the store promotion detail screen for that model.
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

public class PromoCariProdukKhususListActivity extends AppCompatActivity {
    /**
     * Both are set in onCreate before FetchPromo starts, so the background thread always reads the
     * assigned values.
     */
    String title = "";
    String param = "";

    //List View
    private ListView lv;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    //Progress bar
    private ProgressBar pBar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //respond to menu item selection
        if (id == android.R.id.home) {
            finish(); //this one return to previous activity without recreating previous activity
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_toko_list);

        //initialize pBar
        pBar = (ProgressBar) findViewById(R.id.promoTokoList_pBar);
        //initialize
        param = "6";
        title = "CARI PRODUK KHUSUS";

        lv = (ListView) findViewById(R.id.promoTokoList_listView);

        //set custom action bar
        CommonUtils.setCustomActionBar(this, title, CommonUtils.TypeActionBar.ACTIVITY);

        //initialization image loader options
        ColorDrawable cd = new ColorDrawable(0xe1e1e1e1);
        // A solid colour drawable shows while an image loads or when its URI is empty, and an
        // error icon shows on failure; images are cached in memory only.
        options = new DisplayImageOptions.Builder().showImageOnLoading(cd)
                .showImageForEmptyUri(cd) // resource or drawable
                .showImageOnFail(R.drawable.ic_error) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
                .build();

        //Calling Fetch Promo
        new FetchPromo().execute();

    }

    // Adapter Class for List Promo Toko
    private class PromoTokoListAdapter extends BaseAdapter {

        private List<CommonModel> list;
        private ImageLoadingListener animateFirstListener;

        public PromoTokoListAdapter(List<CommonModel> list) {
            animateFirstListener = new AnimateFirstDisplayListener();
            this.list = list;
        }

        @Override
        public int getCount() {
            // It is built only after a null check in onPostExecute, so the list is non-null here.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks rely on a per-row listener, not on ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Final so the row's click listener can capture it.
            final CommonModel item = (CommonModel) getItem(position);
            ViewHolder holder;

            // A row is inflated only when no recycled view is offered; otherwise the holder comes
            // back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_promo_toko_list, parent, false);

                // initialization in view holder
                holder = new ViewHolder();
                holder.title    = (TextView)    convertView.findViewById(R.id.promoTokoList_title);
                holder.image    = (ImageView)   convertView.findViewById(R.id.promoTokoList_image);
                holder.info    = (TextView)   convertView.findViewById(R.id.promoTokoList_info);
                holder.subTitle = (TextView)    convertView.findViewById(R.id.promoTokoList_subtitle);
                holder.pBar     = (ProgressBar) convertView.findViewById(R.id.promoTokoList_pBar);

                // set view tag to view holder
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // set data
            holder.subTitle.setText(item.getProperty("description"));
            // Every row shows the same fixed hint text.
            holder.info.setText("Klik untuk informasi lokasi");



            // Gives the shared loader a default configuration before display; this runs on every
            // row bind.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            // The model's image value is a relative path joined to the HOME_URL string resource,
            // so "promo/a.jpg" is loaded from HOME_URL followed by "promo/a.jpg".
            imageLoader.displayImage(getString(R.string.HOME_URL) + item.getProperty("image"), holder.image, options, animateFirstListener);

            // handler for item click
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(PromoCariProdukKhususListActivity.this, DetailPromoStoreActivity.class);
                    // The whole model is passed under "promo", which requires CommonModel to be
                    // Serializable or Parcelable.
                    i.putExtra("promo", item);
                    startActivity(i);
                }
            });

            return convertView;
        }

    }

    // View Holder Class for Promo Model
    private static class ViewHolder {
        TextView title;
        TextView subTitle;
        TextView info;
        ImageView image;
        ProgressBar pBar;
    }

    /**
     * Runs the promo request off the main thread; doInBackground sets modelResult, list and
     * isError, which onPostExecute reads afterwards on the main thread.
     */
    private class FetchPromo extends AsyncTask<String, String, String> {
        PromoTokoListAdapter adapter;
        CommonModel modelResult = new CommonModel();
        List<CommonModel> list = new Vector<CommonModel>();

        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            try {

                //get token
                String token = SettingUtil.getInstance(PromoCariProdukKhususListActivity.this).getProperty("token");

                //get promo toko
                PromoService service = new PromoService(getApplicationContext());
                // Sends the fixed parameter set in onCreate together with the saved token.
                modelResult = service.getPromoToko(param, token);
                // Unchecked cast of the "result" entry, which may be null; onPostExecute checks it
                // before use.
                list = (List<CommonModel>) modelResult.getObject("result");

            } catch (UnknownHostException exc) {
                // Both connection failures map to one fixed message.
                isError = true;
                result = "No internet connection.";
            } catch (HttpHostConnectException exc) {
                isError = true;
                result = "No internet connection.";
            } catch (Exception exc) {
                isError = true;
                // Other failures use the exception's own message.
                result = exc.getMessage();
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

            if (isError) {
                Toast.makeText(PromoCariProdukKhususListActivity.this, s, Toast.LENGTH_SHORT).show();
            } else {
                // Matches only an Integer status equal to the boxed literal; there is no separate
                // status 0 branch, so status 0 and status 1 with a null list both reach the final
                // toast.
                if (list != null && modelResult.getObject("status_code").equals(1)) {
                    //POPULATE LIST VIEW
                    //Setup Adapter
                    adapter = new PromoTokoListAdapter(list);
                    //Setup layout if result is empty
                    TextView emptyText = (TextView) findViewById(android.R.id.empty);
                    // The empty view is shown only when the adapter has no items, for example when
                    // status 1 comes back with an empty list.
                    emptyText.setText("Mohon maaf, untuk sementara promo sudah habis");
                    lv.setEmptyView(emptyText);
                    //Set adapter
                    lv.setAdapter(adapter);
                } else if (modelResult.getObject("status_code").equals(3)) {

                    // Status 3 ends the session; the dialog cannot be dismissed except by its
                    // Login button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PromoCariProdukKhususListActivity.this);
                    builder.setMessage("Session anda telah habis, harap login kembali!")
                            .setCancelable(false)
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Intent i = new Intent(PromoCariProdukKhususListActivity.this, LoginActivity.class);
                                    // Starts login in a cleared new task, so Back cannot return to
                                    // this list.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // Any other status shows the server's message instead of the list.
                    Toast.makeText(PromoCariProdukKhususListActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                }
            }

            // Reached after every outcome, so the bar is always hidden once the request ends.
            pBar.setVisibility(View.GONE);
        }
    }
}
