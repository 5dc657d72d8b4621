/*
 * Shows a screen whose list has a parallax header: a header image scrolls at 70% of the list's
 * speed, and a sticky bar follows a placeholder in the list header until it reaches the top, then
 * stays pinned. onCreate wires the header and scroll listener, then starts FetchKeluargaBahagia.
 * That task builds the rows off the main thread and, in onPostExecute, installs a KBListAdapter
 * and reveals the sticky bar. KBListAdapter fills each row's title and description from a
 * CommonModel and picks its icon by row position.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.utils.AnimateFirstDisplayListener;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Vector;

public class KeluargaBahagiaActivity extends AppCompatActivity {

    private ListView listView;
    private ProgressBar pBar;
    /**
     * Bar placed over the list by onScroll; onPostExecute makes it visible once loading ends,
     * whatever the outcome.
     */
    private LinearLayout stickyView;
    /**
     * Placeholder inside the list header; its top offset within the header is where the sticky bar
     * sits while the list is unscrolled.
     */
    private View stickyViewSpacer;
    /**
     * Header image container, shifted by onScroll to 70% of the header's displacement to give the
     * parallax effect.
     */
    private RelativeLayout imageView;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up button closes this screen rather than navigating to a parent.
        if(item.getItemId()== android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keluarga_bahagia);
        CommonUtils.setCustomActionBar(this, "Keluarga Bahagia",
                CommonUtils.TypeActionBar.ACTIVITY);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent) // resource or drawable
                .showImageForEmptyUri(android.R.color.transparent) // resource or drawable
                .showImageOnFail(android.R.color.transparent) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(false)
                .considerExifParams(true).build();

        pBar = (ProgressBar)findViewById(R.id.keluargaBahagia_pBar);
        listView = (ListView)findViewById(R.id.keluargaBahagia_listView);
        imageView = (RelativeLayout)findViewById(R.id.keluargaBahagia_headerImage);
        stickyView = (LinearLayout)findViewById(R.id.keluargaBahagia_stickyView);
        // Add a place holder for the "hero" section of the header view
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because addHeaderView attaches it to the list; it is added
        // before any adapter is set, which older Android versions require.
        View listHeader = inflater.inflate(R.layout.layout_list_header_keluarga_bahagia, null);
        stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholder);
        listView.addHeaderView(listHeader);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only while the header is still the first visible item.
                if (listView.getFirstVisiblePosition() == 0) {
                    // firstChild is the header row, whose top goes negative as the list scrolls
                    // up; it can be null before layout, in which case topY stays 0.
                    View firstChild = listView.getChildAt(0);
                    int topY = 0;
                    if (firstChild != null) {
                        topY = firstChild.getTop();
                    }

                    int heroTopY = stickyViewSpacer.getTop();
                    // Example: with the spacer top at 300 and topY at -120, the bar sits at 180
                    // and the image moves to -84; at topY -400 the sum is -100, clamped to 0, so
                    // the bar pins to the top.
                    stickyView.setY(Math.max(0, heroTopY + topY));

                    // Scroll the image at 70% of the ListView's scroll amount
                    imageView.setY(topY * 0.7f);
                }
            }
        });

        // Starts loading; the progress bar is shown in onPreExecute and hidden in onPostExecute.
        new FetchKeluargaBahagia().execute("1");
    }

    private class KBListAdapter extends BaseAdapter {

        private List<CommonModel> list;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public KBListAdapter(List<CommonModel> list) {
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonModel item = (CommonModel)getItem(position);
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_list_row_keluarga_bahagia, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.layoutRowKeluargaBahagia_title);
                holder.desc = (TextView)convertView.findViewById(R.id.layoutRowKeluargaBahagia_desc);
                holder.img = (ImageView)convertView.findViewById(R.id.layoutRowKeluargaBahagia_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Row text comes from the model's "title" and "desc" properties set in doInBackground.
            holder.title.setText(item.getProperty("title"));
            holder.desc.setText(item.getProperty("desc"));

            // Image loader
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(getApplicationContext()));

            // Icons are looked up by name from the row position, so row 0 shows drawable ic_1 and
            // row 4 shows ic_5; getIdentifier returns 0 when no drawable of that name exists.
            int idDrawable = getResources().getIdentifier("com.vellaren.myindomaret:drawable/ic_" + (position+1), null, null);
            holder.img.setImageResource(idDrawable);

            return convertView;
        }
    }

    /**
     * Caches a row's three views; getView stores it as the row view's tag.
     */
    private static class ViewHolder {
        TextView title;
        TextView desc;
        ImageView img;
    }

    /**
     * doInBackground runs on a worker thread while onPreExecute and onPostExecute run on the main
     * thread, so only those two touch views; results pass between them through the list and
     * isError fields.
     */
    private class FetchKeluargaBahagia extends AsyncTask<String, String, String> {

        CommonModel modelResult = new CommonModel();
        List<CommonModel> list = new Vector<>();
        private boolean isError = false;


        @Override
        protected String doInBackground(String... params) {
            String errors = null;
            try {
                int i;
                // Creates five entries with titles numbered 0 to 4 and the same description.
                for(i=0; i<5; i++) {
                    CommonModel model = new CommonModel();
                    model.setProperty("title", "Lorem Ipsum " + i);
                    model.setProperty("desc", "Neque porro quisquam est qui dolorem ipsum quia dolor sit amet, consectetur, adipisci velit");

                    list.add(model);
                }

            } catch (Exception ex) {
                // A thrown exception sets isError and returns its message, so onPostExecute shows
                // it as a toast instead of filling the list.
                isError = true;
                errors = ex.getMessage();
            }
            return errors;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Errors come first; otherwise the collected list becomes the adapter. The status_code
            // branches read modelResult: 0 shows its message, 3 asks for a new login, and anything
            // else shows s.
            if(isError) Toast.makeText(KeluargaBahagiaActivity.this, s,
                    Toast.LENGTH_SHORT).show();
            else if(list != null) {
                KBListAdapter adapter = new KBListAdapter(list);
                listView.setAdapter(adapter);
            } else {
                if(modelResult.getObject("status_code").equals(0)) {
                    Toast.makeText(KeluargaBahagiaActivity.this, modelResult
                            .getProperty("message"), Toast.LENGTH_SHORT).show();
                } else if(modelResult.getObject("status_code").equals(3)) {
                    // Non-cancellable dialog whose only button opens LoginActivity with CLEAR_TOP
                    // and NEW_TASK.
                    AlertDialog.Builder builder = new AlertDialog.Builder(KeluargaBahagiaActivity.this);
                    builder.setMessage("Session anda telah habis, harap login kembali!")
                            .setCancelable(false)
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(KeluargaBahagiaActivity.this, LoginActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(KeluargaBahagiaActivity.this, s,
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Runs on every path, so the spinner is removed and the sticky bar appears even after
            // an error.
            pBar.setVisibility(View.GONE);
            stickyView.setVisibility(View.VISIBLE);
        }
    }
}
