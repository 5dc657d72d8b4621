/*
 * Loads the signed-in user's coupons each time its view is created and lists them in promo-style
 * rows. onCreateView keeps the progress bar, list and empty-text views in fields, then starts
 * FetchInbox. Its onPostExecute hides the progress bar. On status 1 it sets the empty message and
 * an InboxAdapter over the "result" list; on status 3 it asks for a new login. Each row shows the
 * title, description and a status line, and tapping a row whose status is "aktif" opens
 * BarcodeHistoryActivity with that coupon's "code_barcode".
 */
package com.vellaren.myindomaret.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellaren.myindomaret.BarcodeHistoryActivity;
import com.vellaren.myindomaret.R;
import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SessionDialog;
import com.vellaren.myindomaret.utils.SettingUtil;

import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;

/**
 * The inbox tab of ProfileActivity: the user's coupons in InboxActivity's rows; an active one opens
 * its barcode.
 */
public class InboxFragment extends Fragment {
    /**
     * Hidden once the fetch ends, unless the fragment was detached by then.
     */
    private ProgressBar pBar;
    private ListView lv;
    /**
     * The list's empty view, attached only after a successful load, so after an error the empty
     * list shows no message.
     */
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_history_toko_list, container, false);
        pBar = (ProgressBar) view.findViewById(R.id.historyList_pBar);
        lv = (ListView) view.findViewById(R.id.historyList_listView);
        emptyText = (TextView) view.findViewById(android.R.id.empty);
        // Runs in onCreateView, so each recreation of the view, such as returning to this tab,
        // loads the inbox again.
        new FetchInbox().execute();
        return view;
    }

    private class InboxAdapter extends BaseAdapter {
        private List<CommonModel> list;

        InboxAdapter(List<CommonModel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows report id 0; taps go through per-row listeners, not item ids.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final CommonModel item = list.get(position);
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.layout_promo_toko_list, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.promoTokoList_title)).setText(item.getProperty("title"));
            ((TextView) view.findViewById(R.id.promoTokoList_subtitle)).setText(item.getProperty("description"));
            TextView info = (TextView) view.findViewById(R.id.promoTokoList_info);
            // The check ignores case, so "Aktif" and "AKTIF" both count as active, while the text
            // is shown exactly as received.
            final boolean active = item.getProperty("status").toLowerCase().equals("aktif");
            info.setTextColor(active ? Color.BLACK : Color.RED);
            // An active row with status "Aktif" and sisa "2" reads "Aktif 2" in black; any other
            // status is shown on its own in red.
            info.setText(active ? item.getProperty("status") + " " + item.getProperty("sisa") : item.getProperty("status"));
            // Called on each bind; once the shared loader is configured the library ignores
            // repeated inits, so only the first takes effect.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
            // "image" holds a path that is appended to the HOME_URL string resource to make the
            // full URL.
            ImageLoader.getInstance().displayImage(getString(R.string.HOME_URL) + item.getProperty("image"),
                    (ImageView) view.findViewById(R.id.promoTokoList_image));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inactive rows still receive the tap but open nothing.
                    if (active) {
                        startActivity(new Intent(getActivity(), BarcodeHistoryActivity.class)
                                .putExtra("code_barcode", item.getProperty("code_barcode")));
                    }
                }
            });
            return view;
        }
    }

    /**
     * Loads the coupons with the stored token, as InboxActivity does.
     */
    private class FetchInbox extends AsyncTask<String, String, String> {
        /**
         * Starts empty and is read only when isError is false.
         */
        CommonModel modelResult = new CommonModel();
        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // getActivity supplies the context for both the stored token and the service.
                String token = SettingUtil.getInstance(getActivity()).getProperty("token");
                modelResult = new PromoService(getActivity()).getMyInbox(token);
            } catch (UnknownHostException ex) {
                isError = true;
                return "No internet connection.";
            } catch (HttpHostConnectException ex) {
                isError = true;
                return "No internet connection.";
            } catch (Exception ex) {
                isError = true;
                return ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The other tab may have replaced this one meanwhile.
            if (getActivity() == null) {
                return;
            }
            pBar.setVisibility(View.GONE);
            if (isError) {
                CommonUtils.showToast(getActivity(), result);
            } else if (modelResult.getObject("status_code").equals(1)) {
                // Attached only on success, so a successful but empty result shows this message
                // instead of a blank list.
                emptyText.setText("Anda belum memiliki i-Kupon. Silakan telusuri promosi menarik kami dan dapatkan i-Kupon anda.");
                lv.setEmptyView(emptyText);
                lv.setAdapter(new InboxAdapter((List<CommonModel>) modelResult.getObject("result")));
            } else if (modelResult.getObject("status_code").equals(3)) {
                // Any status other than 1 or 3 shows nothing; the progress bar was already hidden
                // above.
                SessionDialog.show(getActivity());
            }
        }
    }
}
