/*
 * Shows the user's inbox in a pull-to-refresh list, where each row has a delete button. onCreate
 * builds the image options, starts FetchInbox and wires the refresh frame so each pull starts
 * another FetchInbox. FetchInbox fetches through PromoService with the saved token, stores the
 * rows in the activity's list field, and on status 1 installs a new InboxListAdapter over them.
 * Delete asks for confirmation, then DeleteData sends the row's history_id and, when the server
 * message is "berhasil", removes that row by position from the adapter's list. Both tasks end by
 * hiding the progress bar and completing the refresh.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class InboxActivity extends AppCompatActivity {
    private ProgressBar pBar;
    private DisplayImageOptions options;
    /**
     * Process-wide singleton shared by all rows.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Null until the first successful fetch; DeleteData removes rows through it.
     */
    private InboxListAdapter adapter;
    private ListView lv;
    private TextView emptyText;
    /**
     * The adapter gets this list when a fetch succeeds. DeleteData removes from the adapter's own
     * list, the one on screen.
     */
    private List<CommonModel> list = new Vector<CommonModel>();
    private PtrClassicFrameLayout mPtrFrame;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_toko_list);
        CommonUtils.setCustomActionBar(this, "MY INBOX", CommonUtils.TypeActionBar.OTHER);

        pBar = (ProgressBar) findViewById(R.id.historyList_pBar);
        lv = (ListView) findViewById(R.id.historyList_listView);
        // Becomes the list's empty view only after a successful fetch, so its text never shows
        // before data arrives.
        emptyText = (TextView) findViewById(android.R.id.empty);
        // One drawable instance serves as both the loading and the empty-URI placeholder; failed
        // loads show ic_error instead.
        ColorDrawable cd = new ColorDrawable(0xE1E1E1E1);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(cd)
                .showImageForEmptyUri(cd)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // Started before mPtrFrame is assigned. onPostExecute is posted to the main thread, so it
        // runs only after onCreate returns, and by then mPtrFrame is set.
        new FetchInbox().execute();

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_grid_view_frame);
        // The header's last-update time is tracked against this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reload the inbox; FetchInbox completes the refresh when done.
                new FetchInbox().execute();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start a refresh only when the library reports the content can be
                // pulled down, that is, when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Resistance 1.7 makes the drag slower than the finger. Ratio 1.2 means the pull must
        // exceed 1.2 times the header height.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, refresh begins on release past the threshold rather than on
        // reaching it. The header then stays visible until refreshComplete.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);


        mPtrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 100);

        setupViews(mPtrFrame);
    }

    protected void setupViews(final PtrClassicFrameLayout ptrFrame) {

    }

    private class InboxListAdapter extends BaseAdapter {
        private List<CommonModel> list;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        public InboxListAdapter(List<CommonModel> list) {
            super();

            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return this.list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final CommonModel item = (CommonModel) getItem(position);
            ViewHolder viewHolder = null;

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_promo_toko_list, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.promoTokoList_title);
                viewHolder.image = (ImageView) view.findViewById(R.id.promoTokoList_image);
                viewHolder.delete = (ImageView) view.findViewById(R.id.promoTokoList_delete);
                // Visibility is set only when a row is inflated; recycled rows keep the visible
                // delete icon.
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.info = (TextView) view.findViewById(R.id.promoTokoList_info);
                viewHolder.subTitle = (TextView) view.findViewById(R.id.promoTokoList_subtitle);
                viewHolder.pBar = (ProgressBar) view.findViewById(R.id.promoTokoList_pBar);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Rebound on every bind so the dialog acts on the item and position this row shows
            // now.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // config alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(InboxActivity.this);
                    builder.setMessage("Anda yakin untuk menghapus item ini?")
                            .setCancelable(false)
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Sends the row's history_id and its adapter position at bind
                                    // time; DeleteData uses the position to drop the row locally.
                                    new DeleteData().execute(
                                            (Integer) item.getObject("history_id"),
                                            position
                                    );

                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    // end config
                    alert.show();

                }
            });
            viewHolder.subTitle.setText(item.getProperty("description"));
            viewHolder.title.setText(item.getProperty("title"));

            // Compared case-insensitively with "aktif". Inactive rows show the status alone in
            // red. Active rows show the status plus "sisa" in black, e.g. "Aktif" and "3" give
            // "Aktif 3".
            if (!item.getProperty("status").toLowerCase().equals("aktif")) {
                viewHolder.info.setTextColor(Color.RED);
                viewHolder.info.setText(item.getProperty("status"));
            } else {
                viewHolder.info.setTextColor(Color.BLACK);
                viewHolder.info.setText(item.getProperty("status") + " " + item.getProperty("sisa"));
            }
            imageLoader.init(ImageLoaderConfiguration.createDefault(InboxActivity.this));
            // The image path is relative and is prefixed with the HOME_URL string resource.
            imageLoader.displayImage(getString(R.string.HOME_URL) + item.getProperty("image"), viewHolder.image, options, animateFirstListener);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only active rows open BarcodeHistoryActivity, passing their code_barcode;
                    // inactive rows ignore taps.
                    if (item.getProperty("status").toLowerCase().equals("aktif")) {
                        Intent i = new Intent(InboxActivity.this, BarcodeHistoryActivity.class);
                        i.putExtra("code_barcode", item.getProperty("code_barcode"));
                        startActivity(i);
                    }

                }
            });
            return view;
        }
    }
    /**
     * Row views cached in each row's tag by InboxListAdapter.
     */
    private static class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView image;
        ImageView delete;
        TextView info;
        ProgressBar pBar;
    }

    /**
     * Serves both the initial load and each pull; no progress bar is shown when it starts.
     */
    private class FetchInbox extends AsyncTask<String, String, String> {
        CommonModel modelResult = new CommonModel();
        private boolean isError = false;

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String token = SettingUtil.getInstance(InboxActivity.this).getProperty("token");
                PromoService service = new PromoService(InboxActivity.this);
                modelResult = service.getMyInbox(token);
                // Replaces the activity's list field from the worker thread. The adapter only sees
                // the new list once onPostExecute builds a new one over it.
                list = (List<CommonModel>) modelResult.getObject("result");

            } catch (UnknownHostException ex) {
                isError = true;
                result = "No internet connection.";
            } catch (HttpHostConnectException ex) {
                isError = true;
                result = "No internet connection.";
            } catch (Exception ex) {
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isError) {
                Toast.makeText(InboxActivity.this, result, Toast.LENGTH_SHORT).show();
            } else {
                if (list != null && modelResult.getObject("status_code").equals(1)) {
                    // Each success builds a fresh adapter instead of updating the old one, so
                    // DeleteData works on the latest fetched list.
                    adapter = new InboxListAdapter(list);
                    emptyText.setText("Anda belum memiliki i-Kupon. Silakan telusuri promosi menarik kami dan dapatkan i-Kupon anda.");
                    lv.setEmptyView(emptyText);
                    lv.setAdapter(adapter);
                } else {
                    // Any code other than 1, or code 1 with a null list, toasts the server message
                    // and keeps the rows already shown.
                    Toast.makeText(InboxActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                }
            }

            pBar.setVisibility(View.GONE);
            // Called after every load, including the initial one not started by a pull.
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * params[0] is the history_id to delete and params[1] the row's position in the adapter.
     */
    private class DeleteData extends AsyncTask<Integer, String, String> {
        CommonModel modelResult = new CommonModel();
        private int index = 0;
        private boolean isError = false;

        @Override
        protected String doInBackground(Integer... params) {
            String result = null;
            try {
                String token = SettingUtil.getInstance(InboxActivity.this).getProperty("token");
                PromoService service = new PromoService(InboxActivity.this);
                // The position is read before the service call, so it is set even if the call
                // throws.
                index = params[1];
                modelResult = service.deleteMyInbox(token, params[0]);

            } catch (UnknownHostException ex) {
                isError = true;
                result = "No internet connection.";
            } catch (HttpHostConnectException ex) {
                isError = true;
                result = "No internet connection.";
            } catch (Exception ex) {
                isError = true;
                result = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isError) {
                Toast.makeText(InboxActivity.this, result, Toast.LENGTH_SHORT).show();
            } else {
                // Success is judged by the message text matching "berhasil" case-insensitively,
                // not by a status code.
                if (modelResult.getProperty("message").toLowerCase().equals("berhasil")) {
                    // index is a primitive int, so this is List.remove by position, not by object.
                    // It points at the row's position when its view was last bound.
                    adapter.list.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
            // The message toast follows every outcome, so the user also sees the server's reply
            // after a delete that was refused.
            Toast.makeText(InboxActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
            pBar.setVisibility(View.GONE);
            // Completes the frame's refresh here as well, after the delete.
            mPtrFrame.refreshComplete();
        }
    }
}
