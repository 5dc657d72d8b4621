/*
 * Shows a media screen with a parallax cover image above a list of videos, filtered by a category
 * spinner. onCreate wires the views and starts FetchMedia, which fills the shared static
 * listCategories, the spinner and the cover from a single service call. Each spinner selection
 * looks up that category's id in listCategories and runs FetchVideoList, which replaces the list
 * adapter with MediaVellarenListAdapter rows. A row tap passes the chosen id, its name and the
 * whole category list on to SubMediaVellarenActivity, and a tap on the cover header plays the
 * first compilation video. Both tasks treat status_code 3 as an expired session and offer a route
 * back to login.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.vellaren.myindomaret.service.MediaVellarenService;
import com.vellaren.myindomaret.utils.AnimateFirstDisplayListener;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SettingUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class MediaVellarenActivity extends AppCompatActivity {
    /**
     * Built once in onCreate and reused both for every list row and for the header cover, so they
     * all share the same placeholder and caching rules.
     */
    private DisplayImageOptions options;
    private ProgressBar pBar;
    private Spinner spinnerCategory;
    private ListView listView;

    //for sticky view
    private RelativeLayout imageView;
    private LinearLayout stickyView;
    /**
     * Empty placeholder inside the list header that reserves room under the sticky view; it is
     * looked up but only the header as a whole is added to the list.
     */
    private View stickyViewSpacer;
    /**
     * Header row added to the ListView so it scrolls with the content; FetchMedia later attaches
     * its click handler once a compilation video is known.
     */
    private View listHeader;

    private ArrayList<String> spinnerArray;
    /**
     * Static, so one list is shared by every instance of this activity. It is written by
     * FetchMedia's background thread and read by the spinner listener and by row clicks. It stays
     * null until a FetchMedia call assigns it.
     */
    private static List<CommonModel> listCategories;
    private ImageView imgCover;

    /**
     * Process-wide singleton from Universal Image Loader; it is initialised lazily in getView and
     * in FetchMedia before images are displayed.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // The action bar's up/home button simply closes this screen instead of navigating to a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            res = true;
        } else {
            res =  super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_vellaren);

        CommonUtils.setCustomActionBar(this, "Media Vellaren", CommonUtils.TypeActionBar.ACTIVITY);

        // Transparent placeholders for loading, empty URI and failure keep the layout stable while
        // images load; images are cached in memory only, and EXIF orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent) // resource or drawable
                .showImageForEmptyUri(android.R.color.transparent) // resource or drawable
                .showImageOnFail(android.R.color.transparent) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        pBar = (ProgressBar)findViewById(R.id.mediaVellaren_pBar);
        listView = (ListView) findViewById(R.id.mediaVellaren_listView);
        imageView = (RelativeLayout) findViewById(R.id.mediaVellaren_headerImage);
        stickyView = (LinearLayout) findViewById(R.id.mediaVellaren_stickyView);
        spinnerCategory = (Spinner)findViewById(R.id.mediaVellaren_spinner);
        imgCover = (ImageView)findViewById(R.id.mediaVellaren_headerImageCover);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the ListView takes ownership as a header, which sets
        // its layout params when it is added.
        listHeader = inflater.inflate(R.layout.layout_list_header_media_vellaren, null);
        stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholderMediaVellaren);
        // Added here, before FetchVideoList ever sets an adapter, so the header is already part of
        // the list when rows arrive.
        listView.addHeaderView(listHeader);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Parallax only runs while the header (position 0) is still on screen; once it
                // scrolls off, the sticky view and image keep their last positions.
                if (listView.getFirstVisiblePosition() == 0) {
                    View firstChild = listView.getChildAt(0);
                    int topY = 0;
                    if (firstChild != null) {
                        // getTop() of the first child turns negative as the header scrolls up,
                        // e.g. -100 after scrolling 100 px; it stays 0 if no child is laid out
                        // yet.
                        topY = firstChild.getTop();
                    }
                    stickyView.setY(0);
                    float ht_px                 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
                    // Moves the image at 70% of the scroll speed, offset by 40dp. Example at
                    // density 2: ht_px = 80, topY = -100 gives Y = 80 + (-70) = 10, so the image
                    // drifts up more slowly than the list.
                    imageView.setY(ht_px + 0.7f * topY);
                }
            }
        });

        // Started before the spinner listener is set, but its onPostExecute runs on the main
        // thread after onCreate returns, so the listener is already in place when the spinner gets
        // its adapter.
        new FetchMedia().execute();

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Spinner entries are category names, so the selection is mapped back to an id by
                // name. The first category whose name matches wins and the loop stops.
                if(listCategories != null){
                    for(int i=0;i<listCategories.size();i++){
                        String name = listCategories.get(i).getProperty("category_name");
                        if(name.equals(spinnerCategory.getSelectedItem().toString())){
                            // Each selection starts a new FetchVideoList; its result replaces the
                            // list adapter when it finishes.
                            new FetchVideoList().execute(String.valueOf(listCategories.get(i).getObject("category_id")));
                            break;
                        }
                    }

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rows for one category's videos: a cover image and a title, each opening
     * SubMediaVellarenActivity.
     */
    private class MediaVellarenListAdapter extends BaseAdapter{
        /**
         * Holds the list handed in by FetchVideoList; getCount and getItem read it directly.
         */
        private List<CommonModel> list;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public MediaVellarenListAdapter(List<CommonModel> list){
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
            // Every row reports id 0; clicks are handled by each row's own listener, not through
            // the list's item id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommonModel item = (CommonModel) getItem(position);

            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // ViewHolder skips the findViewById calls.
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_list_row_media_vellaren, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.layoutMediaVellaren_title);
                holder.image = (ImageView)convertView.findViewById(R.id.layoutMediaVellaren_Image);
                // The image loader is initialised before any image is displayed; this happens each
                // time a new row view is created.
                MediaVellarenActivity.this.imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Recycled rows get their image URL rebound here, so a reused view shows the current
            // item's cover_photo rather than the previous one.
            imageLoader.displayImage(item.getProperty("cover_photo"), holder.image, options, animateFirstListener);
            holder.title.setText(item.getProperty("category_name"));

            // The listener is set again on every bind because it captures this position's item; a
            // recycled view would otherwise open the old item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MediaVellarenActivity.this, SubMediaVellarenActivity.class);
                    intent.putExtra("id",item.getObject("category_id").toString());
                    intent.putExtra("name",item.getObject("category_name").toString());
                    CommonModel categories = new CommonModel();
                    // The shared category list is wrapped in a CommonModel so it can travel as a
                    // single intent extra to SubMediaVellarenActivity.
                    categories.setProperty("list",listCategories);
                    intent.putExtra("categories", categories);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    private static class ViewHolder{
        ImageView image;
        TextView title;
    }

    /**
     * Loads the videos of the category id in param[0] and swaps in a new list adapter. The
     * spinner keeps matching against FetchMedia's categories.
     */
    private class FetchVideoList extends AsyncTask<String, String, String>  {
        /**
         * Starts as an empty model and is replaced by the service result. onPostExecute reads it
         * only when no exception set isError.
         */
        CommonModel modelResult                 = new CommonModel();
        List<CommonModel> listKompilasi;
        List<CommonModel> listVideos            = new Vector<>();
        private boolean isError                 = false;

        @Override
        protected String doInBackground(String... param) {

            String result                       = null;

            try {
                String token                    = SettingUtil.getInstance(MediaVellarenActivity.this).getProperty("token");
                MediaVellarenService service   = new MediaVellarenService(MediaVellarenActivity.this.getApplicationContext());
                // Runs off the main thread; the token stored by SettingUtil authenticates the
                // request for the category id given as the task's first argument.
                modelResult                     = service.getVideoByCategory(param[0],token);
                listVideos                      = (List<CommonModel>) modelResult.getObject("result");

            } catch (UnknownHostException e) {
                isError                         = true;
                result                          = "No internet connection.";
            } catch (HttpHostConnectException e) {
                isError                         = true;
                result                          = "No internet connection.";
            } catch (Exception ex) {
                isError                         = true;
                result                          = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown only for video loads; FetchMedia does not show it.
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isError) {
                Toast.makeText(MediaVellarenActivity.this, s, Toast.LENGTH_SHORT).show();
            } else {
                // equals(1) compares against a boxed Integer, so a status_code held as any other
                // numeric type matches none of the branches. With status 1 but a null result list,
                // none of the first three branches match and the final else shows the server
                // message.
                if ((listVideos != null) && (modelResult.getObject("status_code").equals(1))) {
                    MediaVellarenListAdapter adapter      = new MediaVellarenListAdapter(listVideos);
                    listView.setAdapter(adapter);
                } else if (modelResult.getObject("status_code").equals(0)) {
                    Toast.makeText(MediaVellarenActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                } else if(modelResult.getObject("status_code").equals(3)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MediaVellarenActivity.this);
                    builder.setMessage("Session anda telah habis, harap login kembali!")
                            .setCancelable(false)
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(MediaVellarenActivity.this, LoginActivity.class);
                                    // NEW_TASK together with CLEAR_TASK removes every activity in
                                    // the task, so back cannot return to this screen after logging
                                    // in again.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // On this path no exception occurred, so the server's message is shown.
                    Toast.makeText(MediaVellarenActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                }
            }

            // Reached on every path, including errors and dialogs, so the progress bar never stays
            // visible.
            pBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the compilation videos and the category list in one call, then fills the spinner and
     * the header cover. It is run once per onCreate.
     */
    private class FetchMedia extends AsyncTask<String, String, String>  {
        CommonModel modelResult                 = new CommonModel();
        List<CommonModel> listKompilasi         = new Vector<>();
        private boolean isError                 = false;

        @Override
        protected String doInBackground(String... param) {

            String result                       = null;

            try {
                String token                    = SettingUtil.getInstance(MediaVellarenActivity.this).getProperty("token");
                MediaVellarenService service   = new MediaVellarenService(MediaVellarenActivity.this.getApplicationContext());
                modelResult                     = service.getMediaVellarenList(token);
                // Both lists come out of the same result model. listCategories is stored in the
                // static field during the background step, whatever status_code turns out to be.
                listKompilasi                   = (List<CommonModel>) modelResult.getObject("listKompilasi");
                listCategories                  = (List<CommonModel>) modelResult.getObject("listCategories");

            } catch (UnknownHostException e) {
                isError                         = true;
                result                          = "No internet connection.";
            } catch (HttpHostConnectException e) {
                isError                         = true;
                result                          = "No internet connection.";
            } catch (Exception ex) {
                isError                         = true;
                result                          = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // No progress indicator is shown while this task runs.
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isError) {
                Toast.makeText(MediaVellarenActivity.this, s, Toast.LENGTH_SHORT).show();
            } else {
                // The cover and the header click read index 0, so they are set only when
                // listKompilasi has an entry.
                if ((listCategories != null) && (listKompilasi != null) && (modelResult.getObject("status_code").equals(1))) {

                    // Rebuilt from scratch in the order of listCategories, so a spinner position
                    // matches the same index in that list.
                    spinnerArray = new ArrayList<String>();

                    for(int i=0;i<listCategories.size();i++){
                        spinnerArray.add(listCategories.get(i).getProperty("category_name"));
                    }

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MediaVellarenActivity.this, R.layout.layout_spinner, spinnerArray);

                    // Setting the adapter fills the choices the selection listener matches
                    // against; a Spinner reports its initial selection once laid out, so the first
                    // category's videos load without a tap.
                    spinnerCategory.setAdapter(spinnerAdapter);

                    //image cover
                    if (!listKompilasi.isEmpty()) {
                        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
                        MediaVellarenActivity.this.imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                        // Only the first compilation entry is used, both for the cover image here
                        // and for the video the header opens.
                        imageLoader.displayImage(listKompilasi.get(0).getProperty("cover_photo"), imgCover, options, animateFirstListener);

                        listHeader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MediaVellarenActivity.this, VideoViewActivity.class);
                                // The URL is read again when the header is clicked, from the
                                // listKompilasi captured by this task.
                                intent.putExtra("link", listKompilasi.get(0).getProperty("url_video"));
                                startActivity(intent);
                            }
                        });
                    }


                } else if (modelResult.getObject("status_code").equals(0)) {
                    Toast.makeText(MediaVellarenActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                } else if(modelResult.getObject("status_code").equals(3)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MediaVellarenActivity.this);
                    builder.setMessage("Session anda telah habis, harap login kembali!")
                            .setCancelable(false)
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(MediaVellarenActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(MediaVellarenActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

}
