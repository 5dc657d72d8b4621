/*
 * Shows digital promos in a list under a slider of supplier promos, and lets the user claim a
 * promo by typing a code. onCreate builds the views and starts FetchPromoDigital, which fills both
 * the slider and the list, then loads the first supplier's promos through FetchPromoSupplier. When
 * those are not empty they replace the list, and the change-promo image appears so the user can
 * switch back. Tapping a row opens a code dialog whose Ok runs ClaimPromoDigital, which opens
 * DetailPromoDigitalActivity on success; each task reads the session token from SettingUtil and
 * reports failures as toasts.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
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

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoDigitalListActivity extends AppCompatActivity
{
    /**
     * Display settings shared by every row image, built once in onCreate before any adapter
     * exists.
     */
    DisplayImageOptions options;
    String param = "";
    String title = "";

    private SliderLayout mSlider;
    private ImageView imageChangePromo;
    private ListView lv;

    private ProgressBar pBar;

    /**
     * Adapter currently attached to lv; it is replaced, never updated in place, whenever the list
     * switches between digital and supplier promos.
     */
    PromoTokoListAdapter adapter;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Both lists are set together by FetchPromoDigital on status_code 1 and stay null until then;
     * listPromoDigital is what the change-promo click restores.
     */
    List<CommonModel> listPromoDigital = null;
    List<CommonModel> listPromoSupplier = null;

    private boolean isPromoSupplier = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home (up) button closes this screen; other items go to the default handling.
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_toko_digital_list);

        CommonUtils.setCustomActionBar(this, "PROMO DIGITAL", CommonUtils.TypeActionBar.ACTIVITY);

        // One placeholder drawable serves both while an image loads and when the URI is empty, and
        // failed loads show ic_error. Images are cached in memory only, never on disk.
        ColorDrawable cd = new ColorDrawable(0xE1E1E1E1);
        pBar = (ProgressBar) findViewById(R.id.promoTokoDigitalList_pBarGlobal);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(cd)
                .showImageForEmptyUri(cd)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();


        mSlider = (SliderLayout)findViewById(R.id.promoTokoDigitalList_slider);

        lv = (ListView)findViewById(R.id.promoTokoDigitalList_listView);

        imageChangePromo = (ImageView) findViewById(R.id.promoTokoDigitalList_changePromo);
        // Returns the list to the digital promos after a supplier list was shown, then hides
        // itself. It relies on listPromoDigital having been set by FetchPromoDigital, since the
        // adapter calls size() on its list.
        imageChangePromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPromoSupplier = false;
                adapter = new PromoTokoListAdapter(listPromoDigital);
                lv.setAdapter(adapter);
                imageChangePromo.setVisibility(View.GONE);
            }
        });

        // The only load started here; every later request is chained from its result or from user
        // taps.
        new FetchPromoDigital().execute();

    }

    /**
     * Child views of one inflated row, stored as the row's tag so a recycled convertView skips the
     * findViewById lookups.
     */
    private static class ViewHolder
    {
        TextView title;
        TextView subTitle;
        TextView type;
        TextView info;
        ProgressBar pBar;
        ImageView image;
        View border;
    }

    /**
     * Binds a list of promo models to rows. The same class serves the digital and the supplier
     * lists, so it reads the same keys from both: title, description, name, quantity, allocation,
     * image and id.
     */
    private class PromoTokoListAdapter extends BaseAdapter
    {
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public PromoTokoListAdapter(List<CommonModel> list)
        {
            super();
            this.list = list;
        }
        private List<CommonModel> list;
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
            // Every row reports id 0; no code here looks rows up by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Final so the click listener and the dialog below can capture this row's model.
            final CommonModel item = (CommonModel) getItem(position);
            ViewHolder holder = null;
            View view = convertView;
            // A null convertView means a fresh row, so it is inflated and its children are cached
            // in a new holder. Otherwise the holder from the earlier inflate is reused, and only
            // the texts, colours, image and click listener are rebound.
            if(convertView == null)
            {
                view = getLayoutInflater().inflate(R.layout.layout_promo_toko_digital_list, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.promoTokoDigitalList_title);
                holder.type = (TextView) view.findViewById(R.id.promoTokoDigitalList_Type);
                holder.image = (ImageView) view.findViewById(R.id.promoTokoDigitalList_image);
                holder.info = (TextView) view.findViewById(R.id.promoTokoDigitalList_info);
                holder.subTitle = (TextView) view.findViewById(R.id.promoTokoDigitalList_subtitle);
                holder.pBar = (ProgressBar)view.findViewById(R.id.promoTokoDigitalList_pBar);
                holder.border = view.findViewById(R.id.view_borderD);
                view.setTag(holder);
            }
            else
                holder = (ViewHolder)view.getTag();

            holder.subTitle.setText(item.getProperty("description"));

            holder.title.setText(item.getProperty("title"));

            // Builds the remaining-stock line from the raw objects; for example, quantity 3 and
            // allocation 10 give "Sisa 3 dari 10".
            holder.info.setText("Sisa " + item.getObject("quantity") + " dari " + item.getObject("allocation"));

            holder.type.setText(item.getProperty("name"));
            holder.type.setBackgroundResource(R.color.btn_blue);
            holder.border.setBackgroundResource(R.color.btn_blue);

            // Configures the shared loader with default settings right before the display call;
            // this runs on every row bind.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            try
            {
                // The image property holds JSON object text, and only its url field is used,
                // appended to HOME_URL. If the text is not valid JSON, the trace is printed and no
                // image load starts for this row.
                JSONObject jsonObject = new JSONObject(item.getProperty("image"));
                imageLoader.displayImage(getString(R.string.HOME_URL) + jsonObject.getString("url"),
                        holder.image,
                        options,
                        animateFirstListener);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // A new listener is set on every bind, so a recycled row always claims the item it now
            // shows and not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(PromoDigitalListActivity.this);

                    alert.setMessage("Untuk mendapatkan 1 " + item.getProperty("description") + ", masukkan kode unik yang ada di billboard ");

// Set an EditText view to get user input
                    final EditText input = new EditText(PromoDigitalListActivity.this);
                    // The EditText is the dialog's only content; its text is read when Ok is
                    // pressed.
                    alert.setView(input);

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The code is written onto the row's own model, which ClaimPromoDigital reads
                            // as params[0]. It stays on that item afterwards.
                            item.setProperty("kupon", input.getText().toString());
                            new ClaimPromoDigital(item).execute(item);
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    alert.show();
                }
            });
            return view;
        }
    }

    /**
     * Loads one supplier's promos, given that supplier's id as params[0], and shows them in place
     * of the current list.
     */
    private class FetchPromoSupplier  extends AsyncTask<String, String, String>
    {
        CommonModel modelResult = null;
        private boolean isError = false;
        @Override
        protected String doInBackground(String... params) {
            try
            {
                PromoService service = new PromoService(getApplicationContext());
                String token = SettingUtil.getInstance(PromoDigitalListActivity.this).getProperty("token");
                modelResult = service.getPromoTokoSupplier(params[0], token);
            }
            catch (UnknownHostException ex)
            {
                // Both connection failures map to the same fixed message; any other exception
                // shows its own message.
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


            // Null marks success; onPostExecute then reads modelResult instead of the string.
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
                Toast.makeText(PromoDigitalListActivity.this, s, Toast.LENGTH_SHORT).show();
            else
            {
                // A non-empty supplier list replaces the adapter and shows the change-promo image.
                // An empty list leaves whatever is shown untouched.
                if(modelResult != null)
                {
                    List<CommonModel> list = (List<CommonModel>) modelResult.getObject("listPromoSupplier");
                    if(list.size() > 0)
                    {
                        adapter = new PromoTokoListAdapter(list);
                        lv.setAdapter(adapter);
                        imageChangePromo.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Toast.makeText(PromoDigitalListActivity.this, s, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Sends one claim for a row item and, on success, opens its detail screen. The item arrives
     * twice: as the execute argument for the request, and through the constructor for the detail
     * extra.
     */
    private class ClaimPromoDigital  extends AsyncTask<CommonModel, String, String>
    {
        CommonModel modelResult = new CommonModel();
        CommonModel param = null;
        private boolean isError = false;

        final CommonModel model ;

        public ClaimPromoDigital(CommonModel item)
        {
            super();
            this.model = item;
        }

        @Override
        protected String doInBackground(CommonModel... params) {
            try
            {
                PromoService service = new PromoService(getApplicationContext());

                // Only id, kupon and image are copied into the request, so the server gets the
                // code typed in the dialog together with the promo it belongs to.
                param = new CommonModel();
                param.setProperty("id", params[0].getObject("id"));
                param.setProperty("kupon", params[0].getProperty("kupon"));
                param.setProperty("image", params[0].getProperty("image"));

                String token = SettingUtil.getInstance(PromoDigitalListActivity.this).getProperty("token");

                modelResult = service.claimBarcodeDigital(param, token);
            }
            catch (UnknownHostException ex)
            {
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

            // The global progress bar covers the claim; onPostExecute hides it again on both
            // success and error.
            pBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            pBar.setVisibility(View.GONE);

            if(isError)
                Toast.makeText(PromoDigitalListActivity.this, s, Toast.LENGTH_SHORT).show();
            else
            {
                // equals(1) boxes 1 to an Integer, so this matches only when status_code is stored
                // as an Integer with value 1.
                if(modelResult.getObject("status_code").equals(1))
                {

                    try
                    {
                        // The server's "result" goes as "promo" and the tapped row item as
                        // "detailPromo". Any exception in this block, such as a cast error, is
                        // printed and no screen opens.
                        CommonModel result = (CommonModel)modelResult.getObject("result");
                        Intent i = new Intent(PromoDigitalListActivity.this, DetailPromoDigitalActivity.class);
                        i.putExtra("promo", result);
                        i.putExtra("detailPromo", model);
                        startActivity(i);
                    }catch (Exception e){e.printStackTrace();}
                }
                else
                    Toast.makeText(PromoDigitalListActivity.this, modelResult.getProperty("errors"), Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Loads both lists with the stored token. On status_code 1 it fills the slider and the list.
     * On 3 it forces a new login, and on any other code it shows the server's message.
     */
    private class FetchPromoDigital  extends AsyncTask<String, String, String>
    {
        CommonModel modelResult = new CommonModel();
        private boolean isError = false;
        @Override
        protected String doInBackground(String... params) {
            try
            {
                PromoService service = new PromoService(getApplicationContext());
                String token = SettingUtil.getInstance(PromoDigitalListActivity.this).getProperty("token");
                modelResult = service.getPromoTokoDigital(token);
            }
            catch (UnknownHostException ex)
            {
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
                Toast.makeText(PromoDigitalListActivity.this, s, Toast.LENGTH_SHORT).show();
            else
            {
                if(modelResult.getObject("status_code").equals(1))
                {
                    listPromoSupplier = (List<CommonModel>) modelResult.getObject("listPromoSupplier");
                    listPromoDigital = (List<CommonModel>) modelResult.getObject("listPromoDigital");

                    // Each supplier becomes one slider page whose image path is appended to
                    // HOME_URL directly, unlike list rows, whose image is JSON. Tapping a page
                    // loads that supplier's promos into the list.
                    for(final CommonModel item : listPromoSupplier)
                    {
                        DefaultSliderView defaultSliderView = new DefaultSliderView(PromoDigitalListActivity.this);

                        defaultSliderView
                                .description(item.getProperty("name"))
                                .image(getString(R.string.HOME_URL) + item.getProperty("image"))
                                .setScaleType(BaseSliderView.ScaleType.CenterInside)
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        isPromoSupplier = true;
                                        new FetchPromoSupplier().execute(item.getObject("id").toString());
                                    }
                                });

                        mSlider.addSlider(defaultSliderView);

                        // One delayed post is made per supplier, each setting the custom indicator
                        // 2000 ms later; with three suppliers, the same indicator is set three
                        // times.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
                            }
                        }, 2000);
                    }

                    // The digital list is shown first. The fetch below may replace it with the
                    // first supplier's promos, and that is when the change-promo image appears.
                    adapter = new PromoTokoListAdapter(listPromoDigital);
                    lv.setAdapter(adapter);

                    // The guard makes an empty supplier list skip the fetch instead of failing on
                    // get(0).
                    if(!listPromoSupplier.isEmpty())
                        new FetchPromoSupplier().execute(listPromoSupplier.get(0).getObject("id").toString());
                }
                else if(modelResult.getObject("status_code").equals(3))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PromoDigitalListActivity.this);
                    builder.setMessage("Session anda telah habis, harap login kembali!")
                            .setCancelable(false)
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    Intent i = new Intent(PromoDigitalListActivity.this, LoginActivity.class);
                                    // These flags clear the task, so the login screen starts a
                                    // fresh task with no way back to this screen.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    Toast.makeText(PromoDigitalListActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs for every outcome, so the global bar is hidden once the first load ends, even
            // after an error toast.
            pBar.setVisibility(View.GONE);
        }
    }
}
