/*
 * Shows prize advertisements for the category picked in a spinner, under a header image and a
 * sticky bar that move with the list as it scrolls. onCreate wires the spinner, the list header
 * and the scroll listener, then starts a FetchIklan for filter "1". Each spinner selection starts
 * another FetchIklan with its position plus one. FetchIklan reads the saved token, calls
 * IklanService off the UI thread, and then either installs a fresh IklanListAdapter, toasts the
 * server message, or makes the user log in again when the status code is 3. Rows load their images
 * through the shared ImageLoader with the options built in onCreate.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.IklanService;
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

public class IklanBerhadiahActivity extends AppCompatActivity {
    private ListView listView;
    private RelativeLayout imageView;
    private LinearLayout stickyView;
    private Spinner spinner;
    private ProgressBar pBar;
    /**
     * Transparent placeholders for loading, empty URI and failure, cached in memory only and never
     * on disk; built in onCreate before any adapter can use them.
     */
    private DisplayImageOptions options;
    /**
     * Process-wide singleton, so every row and every adapter instance shares one loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Placeholder inside the list header whose top edge marks where the sticky bar rests before it
     * pins to the top.
     */
    private View stickyViewSpacer;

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
        setContentView(R.layout.activity_iklan_berhadiah);

        CommonUtils.setCustomActionBar(this, "Iklan Berhadiah", CommonUtils.TypeActionBar.ACTIVITY);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        pBar = (ProgressBar) findViewById(R.id.iklanBerhadiah_pBar);
        spinner = (Spinner) findViewById(R.id.iklanBerhadiah_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Spinner positions start at 0 and filter ids at 1, so position 0 sends "1", the
                // same filter as the initial load. Overlapping tasks each replace the adapter, in
                // whatever order they finish.
                new FetchIklan().execute(String.valueOf(position + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView = (ListView) findViewById(R.id.iklanBerhadiah_listView);
        imageView = (RelativeLayout) findViewById(R.id.iklanBerhadiah_headerImage);
        stickyView = (LinearLayout) findViewById(R.id.iklanBerhadiah_stickyView);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listHeader = inflater.inflate(R.layout.layout_list_header_iklan_berhadiah, null);

        stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholder);

        // The header is list position 0, which the scroll listener relies on. The adapter is only
        // set later, in onPostExecute, so the header is already in place before any adapter.
        listView.addHeaderView(listHeader);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The views move only while the header row is still the first visible item. Past
                // it, they keep the last Y they were given.
                if (listView.getFirstVisiblePosition() == 0) {
                    View firstChild = listView.getChildAt(0);
                    int topY = 0;
                    if (firstChild != null) {
                        // The first child's top is 0 at rest and turns negative as the list
                        // scrolls up.
                        topY = firstChild.getTop();
                    }

                    int heroTopY = stickyViewSpacer.getTop();
                    // Example: spacer top 300 and list scrolled 120 px gives topY -120, so the bar
                    // sits at 180. Scrolled 400 px gives max(0, -100) = 0, so the bar stays pinned
                    // at the top.
                    stickyView.setY(Math.max(0, heroTopY + topY));

                    // Scroll the header image slower than the ListView (parallax)
                    imageView.setY(topY * 0.7f);
                }
            }
        });

        // Initial load with filter "1", shown before the user touches the spinner.
        new FetchIklan().execute("1");
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView title;
        TextView desc;
        ImageView imageShare;
        ImageView imageAdv;
        ImageView imageVideo;
    }

    private class IklanListAdapter extends BaseAdapter {
        private List<CommonModel> list;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        public IklanListAdapter(List<CommonModel> list) {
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
            // Every row reports id 0; nothing here looks rows up by id.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final CommonModel item = (CommonModel) getItem(position);
            ViewHolder viewHolder = null;

            // A null view means a fresh row to inflate. Otherwise the row is recycled and its
            // holder is read back from the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_list_row_iklan_berhadiah, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.layoutRowIklanBerhadiah_title);
                viewHolder.imageAdv = (ImageView) view.findViewById(R.id.layoutRowIklanBerhadiah_image_ads);
                viewHolder.imageVideo = (ImageView) view.findViewById(R.id.layoutRowIklanBerhadiah_imageVideo);
                viewHolder.desc = (TextView) view.findViewById(R.id.layoutRowIklanBerhadiah_desc);
                viewHolder.imageShare = (ImageView) view.findViewById(R.id.layoutRowIklanBerhadiah_imageShare);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.title.setText(item.getProperty("title"));
            viewHolder.desc.setText(item.getProperty("desc"));

            // init runs with a default configuration before every display, so the singleton is
            // configured before the first displayImage call.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            imageLoader.displayImage(item.getProperty("image_ads"), viewHolder.imageAdv, options, animateFirstListener);
            imageLoader.displayImage(item.getProperty("cover_photo_video"), viewHolder.imageVideo, options, animateFirstListener);


            // Listeners are rebound on every call because recycled rows would otherwise act on the
            // item they showed before.
            viewHolder.imageShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    //handling share button.
                    Intent i = new Intent(IklanBerhadiahActivity.this, PopShareActivity.class);
                    startActivity(i);

                }
            });

            viewHolder.imageVideo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    //opening the video.
                    Intent i = new Intent(IklanBerhadiahActivity.this, VideoViewActivity.class);
                    // The final item captured here is this row's item, so the video opened is this
                    // row's url_video under the extra "link".
                    i.putExtra("link", item.getProperty("url_video"));
                    startActivity(i);

                }
            });


            return view;
        }
    }

    /**
     * Single-use task whose fields are written in doInBackground on a worker thread and read in
     * onPostExecute on the UI thread.
     */
    private class FetchIklan extends AsyncTask<String, String, String> {
        CommonModel modelResult = new CommonModel();
        List<CommonModel> list = new Vector<CommonModel>();
        private boolean isError = false;

        @Override
        protected String doInBackground(String... params) {
            // Stays null on success; it only carries text when isError is set.
            String result = null;
            try {
                String token = SettingUtil.getInstance(IklanBerhadiahActivity.this).getProperty("token");
                IklanService service = new IklanService(getApplicationContext());
                modelResult = service.getAdvertisementByFilter(params[0], token);
                // The "result" entry may be null, and onPostExecute checks for that before
                // building an adapter.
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
            // Shown here and hidden again at the end of onPostExecute in every branch.
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isError) {
                Toast.makeText(IklanBerhadiahActivity.this, result, Toast.LENGTH_SHORT).show();
            } else {
                // status_code is compared with a boxed Integer, so only an Integer 1 matches. Code
                // 1 with a null list falls through to the branches below and ends in the final
                // toast.
                if (list != null && modelResult.getObject("status_code").equals(1)) {
                    IklanListAdapter adapter = new IklanListAdapter(list);
                    listView.setAdapter(adapter);
                } else if (modelResult.getObject("status_code").equals(0)) {
                    // Code 0 only toasts the server's message and leaves the current list as it
                    // is.
                    Toast.makeText(IklanBerhadiahActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                } else if (modelResult.getObject("status_code").equals(3)) {

                    // config alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(IklanBerhadiahActivity.this);
                    // Code 3 means the session expired. The dialog cannot be dismissed, so Login
                    // is the only way out.
                    builder.setMessage("Session anda telah habis, harap login kembali!")
                            .setCancelable(false)
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent i = new Intent(IklanBerhadiahActivity.this, LoginActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the current task, so Back
                                    // from login does not return to this screen.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                }
                            });

                    AlertDialog alert = builder.create();
                    // end config
                    alert.show();
                } else {
                    // Any other status code toasts the server's message.
                    Toast.makeText(IklanBerhadiahActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                }
            }

            pBar.setVisibility(View.GONE);
            // The sticky bar is revealed after a fetch completes, even after an error or a
            // non-success code.
            stickyView.setVisibility(View.VISIBLE);
        }
    }
}
