/*
 * Shows one store promo and a list of the stores that offer it, each with its distance from the
 * device. onCreate fills the title, description and image from the "promo" extra and picks the
 * action-bar title from promo_store_type_id. It then reads the last known location into lat and
 * lon before starting FetchDetailStore, so both the server query and every row's distance use
 * those fields. FetchDetailStore asks PromoService for the stores in the background, then on the
 * UI thread either installs MapListAdapter on the list view or shows a toast. Tapping a row opens
 * MapLocationActivity when the store has coordinates.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;

public class DetailPromoStoreActivity extends AppCompatActivity {
    private CommonModel promo;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Assigned only after a successful fetch that returns a non-null list; until then it stays
     * null.
     */
    private MapListAdapter adapter;
    /**
     * Device position in degrees. If no provider has a last known location, both stay 0.0, and the
     * query and every distance are then measured from latitude 0, longitude 0.
     */
    double lon = 0.0;
    double lat = 0.0;
    private ListView lv;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_promo);

        promo = (CommonModel)getIntent().getSerializableExtra("promo");

        ColorDrawable cd = new ColorDrawable(0xE1E1E1E1);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(cd)
                .showImageForEmptyUri(cd)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        lv = (ListView)findViewById(R.id.detailPromo_listView);

        String title = "";

        // getObject returns an Object, and equals(2) compares it with a boxed Integer, so the id
        // matches only if it is stored as an Integer. Any id other than 2, 3 or 6 leaves the title
        // empty.
        if (promo.getObject("promo_store_type_id").equals(2)) {
            title = "PROMO PRODUK BARU";
        } else if (promo.getObject("promo_store_type_id").equals(3)) {
            title = "PROMO KHUSUS";
        } else if (promo.getObject("promo_store_type_id").equals(6)) {
            title = "CARI PROMO KHUSUS";
        }

        CommonUtils.setCustomActionBar(this, title, CommonUtils.TypeActionBar.ACTIVITY);
        TextView ttl = (TextView)findViewById(R.id.detailPromo_textTitle);
        ttl.setText(promo.getProperty("title"));

        TextView desc = (TextView)findViewById(R.id.detailPromo_textDescription);
        desc.setText(promo.getProperty("description"));

        // OK opens BarcodeDialogActivity and passes it the whole promo model.
        findViewById(R.id.detailPromo_btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DetailPromoStoreActivity.this, BarcodeDialogActivity.class);
                i.putExtra("promo", promo);
                startActivity(i);
            }
        });

        ImageView img = (ImageView)findViewById(R.id.detailPromo_image);
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        imageLoader.displayImage(getString(R.string.HOME_URL) + promo.getProperty("image"), img, options, animateFirstListener);

        // This must run before FetchDetailStore is started, because the task reads lat and lon to
        // build its query.
        getCurrentLocation();
        new FetchDetailStore().execute();
    }

    /**
     * Asks every provider, enabled or not, and keeps the first non-null last known location; no
     * fresh fix is requested. If no provider has one, the user is asked to turn on location.
     */
    private void getCurrentLocation() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        List<String> matchingProviders = locationManager.getAllProviders();
        for (String provider : matchingProviders) {
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) break;
        }

        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        } else { //show alert dialog

            buildAlertMessageNoGps();
        }
    }

    /**
     * The dialog is not cancelable, so the back key does not dismiss it. Setting opens the system
     * location-source settings; Ignore only closes the dialog and leaves lat and lon at 0.0.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This Application needs access to your location. please turn on location access.")
                .setTitle("Location services disabled")
                .setCancelable(false)
                .setPositiveButton("Setting",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(i, 1);
                            }
                        })
                .setNegativeButton("Ignore",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Great-circle distance from the stored device position to (lat2, lon2), using the haversine
     * formula on a 6371 km sphere. Example: from (0, 0) to (0, 1), dLon is 0.017453 rad, a is
     * about 7.615e-5, c is 0.017453, and the result is 111.19 km, returned as "111.2 KM".
     */
    private String getDistance(double lat2, double lon2) {
        DecimalFormat newFormat;

        int Radius = 6371; // radius earth in Km
        double lat1 = this.lat;    //current Lat
        double lon1 = this.lon;    //current lon
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResultKm = Radius * c;

        // The "#.0" pattern always prints one decimal place but no leading zero, so 0.3 km is
        // shown as ".3 KM".
        newFormat = new DecimalFormat("#.0");
        return new StringBuilder().append(newFormat.format(valueResultKm)).append(" KM").toString();
    }

    /**
     * Adapter over the store list returned by the service; each row reads name, address, lat and
     * lng from its CommonModel.
     */
    private class MapListAdapter extends BaseAdapter {
        private List<CommonModel> list;

        public MapListAdapter(List<CommonModel> list) {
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
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommonModel item = (CommonModel)getItem(position);
            View view = convertView;

            ViewHolder holder;

            // Only fresh rows are inflated and have their three TextViews cached in a ViewHolder;
            // recycled rows take the holder from the tag, so each field below is set again on
            // every call.
            if(convertView == null) {
                view = getLayoutInflater().inflate(R.layout.layout_list_map, parent, false);
                holder = new ViewHolder();
                holder.distance = (TextView) view.findViewById(R.id.layout_map_distance);
                holder.storeName = (TextView) view.findViewById(R.id.layout_map_storeName);
                holder.address = (TextView) view.findViewById(R.id.layout_map_address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // "lat" and "lng" must be Double. A null value throws a NullPointerException when
            // unboxed for getDistance.
            holder.distance.setText(getDistance((Double) item.getObject("lat"), (Double) item.getObject("lng")));
            holder.storeName.setText(item.getProperty("name"));
            holder.address.setText(item.getProperty("address"));

            // A new listener is attached on every bind, so a recycled row opens the store it
            // currently shows rather than the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A store whose lat or lng is exactly 0 is treated as having no coordinates,
                    // and tapping its row does nothing.
                    if (((Double)item.getObject("lat")) != 0 && ((Double)item.getObject("lng")) != 0 ) {
                        Intent i = new Intent(DetailPromoStoreActivity.this, MapLocationActivity.class);
                        i.putExtra("store", item);
                        startActivity(i);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Cached child views of one row, stored in that row's tag.
     */
    private static class ViewHolder {
        TextView distance;
        TextView storeName;
        TextView address;
        TextView title;
    }

    /**
     * Fetches the promo's store list off the UI thread. doInBackground returns null on success and
     * an error message otherwise, and isError tells onPostExecute which of the two it got.
     */
    private class FetchDetailStore extends AsyncTask<String, String, String> {
        CommonModel modelResult = new CommonModel();
        List<CommonModel> list = null;

        private boolean isError = false;

        @Override
        protected String doInBackground(final String... urls) {
            try {
                String token = SettingUtil.getInstance(DetailPromoStoreActivity.this).getProperty("token");
                PromoService service = new PromoService(getApplicationContext());
                // Example: with lat 1.5 and lon 2.5 this is "lat=1.5&lng=2.5"; with no location it
                // is "lat=0.0&lng=0.0".
                String latLng = "lat=" + lat + "&lng=" + lon;
                // Both ids must be stored as Integer; any other type throws ClassCastException,
                // which the generic catch turns into a toast of its message.
                modelResult = service.getDetailPromoToko((Integer)promo.getObject("promo_store_type_id"), (Integer)promo.getObject("id"), token,latLng);

                // get result list
                list = (List<CommonModel>)modelResult.getObject("result");
            } catch (UnknownHostException e) {
                // An unknown host and a refused connection both produce the same no-connection
                // message.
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
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // This runs on the UI thread, so the list view and toasts can be touched here.
            if(isError) {
                Toast.makeText(DetailPromoStoreActivity.this, string, Toast.LENGTH_SHORT).show();
            } else {
                if(list !=  null) {
                    adapter = new MapListAdapter(list);
                    lv.setAdapter(adapter);
                } else {
                    Toast.makeText(DetailPromoStoreActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
