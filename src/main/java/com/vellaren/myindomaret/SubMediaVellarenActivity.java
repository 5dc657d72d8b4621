/*
 * Lists the videos of one media category and lets the user switch categories with a spinner.
 * onCreate builds the spinner from the category list in the intent and preselects the entry whose
 * category_id equals "id". Every selection, including the first one reported on layout, runs
 * FetchVideoList with that category's id. The task loads the videos with the stored token and sets
 * a new VideoListAdapter on the list. Each row loads its cover through the shared ImageLoader with
 * the options built in onCreate, and tapping a row opens VideoViewActivity with the row's video
 * URL.
 */
package com.vellaren.myindomaret;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.MediaVellarenService;
import com.vellaren.myindomaret.utils.AnimateFirstDisplayListener;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SessionDialog;
import com.vellaren.myindomaret.utils.SettingUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;

/**
 * The videos of one media category ("id", titled "name"). The spinner holds the categories that
 * MediaVellarenActivity passed in "categories" and switches between them; a row plays its video.
 */
public class SubMediaVellarenActivity extends AppCompatActivity {
    /**
     * Built once in onCreate and passed to every cover load: a transparent color shows while
     * loading, for an empty URL and on failure, and images are cached in memory only, not on disk.
     */
    private DisplayImageOptions options;
    /**
     * Made visible when a fetch starts and hidden when it ends, whatever the outcome.
     */
    private ProgressBar pBar;
    private ListView listView;
    /**
     * Read by the spinner listener to turn a selected position into a category id, so its order
     * must stay the same as spinnerArray's.
     */
    private List<CommonModel> listCategories;

    /**
     * The process-wide loader instance, shared with other screens; onCreate initializes it before
     * any row can call displayImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen instead of navigating to a declared parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_media_vellaren);

        CommonUtils.setCustomActionBar(this, getIntent().getStringExtra("name"), CommonUtils.TypeActionBar.ACTIVITY);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // The rows' displayImage calls need the loader to be initialized first; if another screen
        // has already configured it, the library ignores this repeated init.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        pBar = (ProgressBar) findViewById(R.id.subMediaVellaren_pBar);
        listView = (ListView) findViewById(R.id.subMediaVellaren_listView);
        Spinner spinnerCategory = (Spinner) findViewById(R.id.subMediaVellaren_spinner);

        // The list MediaVellarenActivity put under "list"; the chosen category is found by its id.
        listCategories = (List<CommonModel>) ((CommonModel) getIntent().getSerializableExtra("categories")).getObject("list");
        String id = getIntent().getStringExtra("id");
        ArrayList<String> spinnerArray = new ArrayList<String>();
        // Falls back to the first category when no category_id matches; with duplicate ids the
        // last match wins, e.g. ids "3","7","7" and id "7" give selected = 2.
        int selected = 0;
        for (int i = 0; i < listCategories.size(); i++) {
            // Names go in at the same index as their model, so a spinner position maps directly
            // onto listCategories.
            spinnerArray.add(listCategories.get(i).getProperty("category_name"));
            if (id.equals(listCategories.get(i).getProperty("category_id"))) {
                selected = i;
            }
        }

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // Each selection starts a new fetch; if two are in flight, the one that finishes
                // last sets the list.
                new FetchVideoList().execute(listCategories.get(position).getProperty("category_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // As in MediaVellarenActivity, the first layout reports the selection, which loads the
        // chosen category's videos.
        spinnerCategory.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_spinner, spinnerArray));
        // Set before the first layout, so the selection reported then is the matched category
        // rather than position 0.
        spinnerCategory.setSelection(selected);
    }

    /**
     * Rows of one category's videos: cover and title; a tap plays the video.
     */
    private class VideoListAdapter extends BaseAdapter {
        /**
         * The models are read straight from this list, so getCount and the rows follow its current
         * contents.
         */
        private List<CommonModel> list;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public VideoListAdapter(List<CommonModel> list) {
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
            // Every row reports id 0; taps are handled by per-row listeners, so item ids are not
            // used.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommonModel item = (CommonModel) getItem(position);
            // Reuses a recycled row when one is given; the cover, title and click target are all
            // reset below, so a reused row shows only the current item.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_list_row_media_vellaren, parent, false);
            }

            imageLoader.displayImage(item.getProperty("cover_photo"), (ImageView) convertView.findViewById(R.id.layoutMediaVellaren_Image), options, animateFirstListener);
            ((TextView) convertView.findViewById(R.id.layoutMediaVellaren_title)).setText(item.getProperty("title"));

            // A new listener replaces the one left from the row's previous item and captures this
            // item's "url_video".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SubMediaVellarenActivity.this, VideoViewActivity.class);
                    // VideoViewActivity parses "link" as the URI it plays.
                    intent.putExtra("link", item.getProperty("url_video"));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Loads the videos of the category id in param[0] and swaps in a new list adapter.
     */
    private class FetchVideoList extends AsyncTask<String, String, String> {
        /**
         * Starts empty and is replaced by the service's result; onPostExecute reads it only when
         * isError is false.
         */
        CommonModel modelResult = new CommonModel();
        /**
         * Set on any exception, so onPostExecute shows the returned message instead of reading
         * modelResult.
         */
        private boolean isError = false;

        @Override
        protected String doInBackground(String... param) {
            try {
                String token = SettingUtil.getInstance(SubMediaVellarenActivity.this).getProperty("token");
                MediaVellarenService service = new MediaVellarenService(getApplicationContext());
                // param[0] is the category id passed in by the spinner listener.
                modelResult = service.getVideoByCategory(param[0], token);
            } catch (UnknownHostException e) {
                isError = true;
                // An unknown host and a refused connection both get the same message.
                return "No internet connection.";
            } catch (HttpHostConnectException e) {
                isError = true;
                return "No internet connection.";
            } catch (Exception ex) {
                isError = true;
                // Any other exception passes its own message on to the toast.
                return ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Status 1 fills the list, 3 asks for a new login, and any other status shows the
            // server's "message"; on every branch except 1 the list keeps its previous adapter and
            // rows.
            if (isError) {
                CommonUtils.showToast(SubMediaVellarenActivity.this, s);
            } else if (modelResult.getObject("status_code").equals(1)) {
                // A null result on the server comes as "" instead of a list: no rows then.
                List<CommonModel> list = modelResult.getObject("result") instanceof List
                        ? (List<CommonModel>) modelResult.getObject("result") : new ArrayList<CommonModel>();
                // A new adapter on each fetch, so switching from one category to another replaces
                // all rows rather than appending to them.
                listView.setAdapter(new VideoListAdapter(list));
            } else if (modelResult.getObject("status_code").equals(3)) {
                SessionDialog.show(SubMediaVellarenActivity.this);
            } else {
                CommonUtils.showToast(SubMediaVellarenActivity.this, modelResult.getProperty("message"));
            }
            // Runs after every branch, so the spinner is hidden even after an error.
            pBar.setVisibility(View.GONE);
        }
    }
}
