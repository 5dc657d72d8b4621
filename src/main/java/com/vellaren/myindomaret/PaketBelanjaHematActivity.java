/*
 * Shows a two-column parallax grid of savings packages loaded from a web service. onCreate sets up
 * the image options and the grid with its header view, then starts FetchBelanjaHemat. That task
 * reads the saved token and calls the service off the main thread. Its onPostExecute then uses the
 * returned status_code to choose one outcome: fill the grid through PaketBelanjaListAdapter, show
 * the server message as a toast, or show a session-expired dialog that leads to login. Each cell
 * shows title, description and photo and opens the detail screen for its model when tapped.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.BelanjaHematService;
import com.vellaren.myindomaret.utils.AnimateFirstDisplayListener;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SettingUtil;
import com.vellaren.myindomaret.view.parallax.ParallaxGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class PaketBelanjaHematActivity extends AppCompatActivity {

    private ImageView mProfileImage;
    private ParallaxGridView mGridView;
    private RelativeLayout mContainer;
    private ProgressBar pBar;
    /**
     * Count of placeholder models built in onCreate, so 6 gives "Title - 0" through "Title - 5"
     * with matching descriptions.
     */
    private int MAX_ROWS = 6;

    /**
     * Built in onCreate and read by every getView call, so onCreate must finish before any cell is
     * drawn; loading, empty URI and failure all show a transparent image, and images are cached in
     * memory only.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //respond to menu item selection
        if (id == android.R.id.home) {
            finish(); //this one return to previous activity without recreating previous activity
            return true;
        } else {
            // Any item other than the up button goes to the framework's default handling.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paket_belanja_hemat);

        //change custom action bars
        CommonUtils.setCustomActionBar(this, "Paket Belanja Hemat", CommonUtils.TypeActionBar.ACTIVITY);

        // initialization content
        List<CommonModel> modelList = new ArrayList<>();
        for (int i = 0; i < MAX_ROWS; i++) {
            CommonModel model = new CommonModel();
            model.setProperty("title", "Title - " + i);
            model.setProperty("desc", "description - " + i);
            modelList.add(model);
        }

        //initialize proress bar
        pBar = (ProgressBar) findViewById(R.id.paketBelanjaHemat_pBar);

        //initialization image loader options
        options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent) // resource or drawable
                .showImageOnFail(android.R.color.transparent) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
                .build();

        mContainer = (RelativeLayout) findViewById(R.id.paketBelanjaHemat_container);
        // Inflating with attachToRoot true returns the container rather than the included layout,
        // so findViewById is needed to reach the grid inside it.
        mGridView = (ParallaxGridView) getLayoutInflater().inflate(R.layout.include_gridview, mContainer, true).findViewById(R.id.view);
        // The header is inflated against the grid for its layout params but not attached, because
        // the ParallaxGridView is handed the view to place itself.
        mGridView.setParallaxView(getLayoutInflater().inflate(R.layout.view_header, mGridView, false));

        mGridView.setNumColumns(2);

        //FETCH
        new FetchBelanjaHemat().execute();

    }

    /**
     * Binds the fetched models to grid cells, reusing recycled cell views through the ViewHolder
     * stored in each view's tag.
     */
    private class PaketBelanjaListAdapter extends BaseAdapter {

        private List<CommonModel> list;
        private ImageLoadingListener animateFirstListener;

        public PaketBelanjaListAdapter(List<CommonModel> list) {
            animateFirstListener = new AnimateFirstDisplayListener();
            this.list = list;
        }

        @Override
        public int getCount() {
            // It is only built in onPostExecute after a null check, so the list is never null
            // here.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0, so ids cannot tell cells apart; clicks are handled by a
            // listener on each cell view instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Final so the click listener below can capture the model for this position.
            final CommonModel item = (CommonModel) getItem(position);
            ViewHolder holder;

            // A new row is inflated only when the grid has no view to recycle; a recycled view
            // already carries its holder in its tag.
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.layout_list_row_paket_belanja, parent, false);

                // initialization in view holder
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.layoutPaketBelanja_title);
                holder.desc = (TextView) convertView.findViewById(R.id.layoutPaketBelanja_desc);
                // Limits the description to 5 visible lines; the scrollbar and
                // ScrollingMovementMethod let longer text scroll inside the cell.
                holder.desc.setMaxLines(5);
                holder.desc.setVerticalScrollBarEnabled(true);
                holder.desc.setMovementMethod(new ScrollingMovementMethod());
                holder.image = (ImageView) convertView.findViewById(R.id.layoutPaketBelanja_Image);

                // Gives the shared loader a default configuration before displayImage is used
                // below; this runs each time a new cell view is inflated.
                imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

                // set view tag to view holder
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // set data
            holder.title.setText(item.getProperty("title"));
            holder.desc.setText(item.getProperty("desc"));
            // If the model has no photo_url, the empty-URI option shows a transparent image
            // instead.
            imageLoader.displayImage(item.getProperty("photo_url"), holder.image, options, animateFirstListener);

            // handler to keep scroll in text view
            holder.desc.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int lineCount = (((TextView) v).getLineCount());
                    boolean scrollable;
                    // The text counts as scrollable when its full height is taller than the view;
                    // for example, 8 lines × 40 px = 320 px inside a 200 px view is scrollable.
                    if (lineCount * ((TextView) v).getLineHeight() > v.getHeight()) {
                        scrollable = true;
                    } else {
                        scrollable = false;
                    }
                    // Only a drag on scrollable text stops the grid from intercepting, so the drag
                    // scrolls the description instead of the grid; every other event hands
                    // interception back to the parent.
                    if (event.getAction() == MotionEvent.ACTION_MOVE && scrollable) {
                        // Disallow the touch request for parent scroll on touch of child view
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        // Allow the touch request for parent scroll on touch of child view
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Returning false leaves the event to the TextView's own handling, so the
                    // movement method still scrolls it.
                    return false;
                }
            });


            // handler for item click
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PaketBelanjaHematActivity.this, DetailPaketBelanjaHematActivity.class);
                    // The tapped model is sent whole under "item"; this compiles only because
                    // CommonModel is Serializable or Parcelable.
                    i.putExtra("item", item);
                    startActivity(i);
                }
            });

            return convertView;
        }

    }

    // View Holder Class for list row
    private static class ViewHolder {
        TextView title;
        TextView desc;
        ImageView image;
    }

    /**
     * Loads the packages off the main thread; doInBackground fills modelResult, list and isError,
     * and onPostExecute reads them on the main thread once it finishes.
     */
    private class FetchBelanjaHemat extends AsyncTask<String, String, String> {

        /**
         * Defaults stand until doInBackground replaces them with the service response.
         */
        CommonModel modelResult = new CommonModel();
        List<CommonModel> list = new Vector<CommonModel>();

        private boolean isError = false;

        @Override
        protected String doInBackground(String... params) {
            // Stays null on success; on failure it carries the message for the toast in
            // onPostExecute.
            String result = null;

            try {

                //get token
                String token = SettingUtil.getInstance(PaketBelanjaHematActivity.this).getProperty("token");

                //get belanja hemat promo
                BelanjaHematService service = new BelanjaHematService(getApplicationContext());
                modelResult = service.getBelanjaHemat(token);
                // Unchecked cast of the "result" entry; it can be null, which onPostExecute checks
                // before building the adapter.
                list = (List<CommonModel>) modelResult.getObject("result");

            } catch (UnknownHostException exc) {
                // Unknown-host and refused-connection failures both map to the same connection
                // message.
                isError = true;
                result = "No internet connection.";
            } catch (HttpHostConnectException exc) {
                isError = true;
                result = "No internet connection.";
            } catch (Exception exc) {
                // Any other failure shows its own exception message in the toast.
                isError = true;
                result = exc.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only registers a click listener that shows the bar when tapped; the bar's visibility
            // is not changed here.
            pBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isError) {
                Toast.makeText(PaketBelanjaHematActivity.this, s, Toast.LENGTH_SHORT).show();
            } else {

                // The equals calls succeed only when the stored status is an Integer of equal
                // value, because each literal is boxed to Integer; for example, status 1 with a
                // null list fails this branch, skips the 0 and 3 branches and ends at the final
                // toast.
                if (list != null && modelResult.getObject("status_code").equals(1)) {

                    //populate list to list adapter
                    PaketBelanjaListAdapter adapter = new PaketBelanjaListAdapter(list);
                    mGridView.setAdapter(adapter);

                } else if (modelResult.getObject("status_code").equals(0)) {
                    // Status 0 shows the server's message and leaves the grid empty.
                    Toast.makeText(PaketBelanjaHematActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                } else if (modelResult.getObject("status_code").equals(3)) {

                    // Status 3 means the session has ended; the dialog cannot be cancelled, so the
                    // user can only continue through its Login button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaketBelanjaHematActivity.this);
                    builder.setMessage("Session anda telah habis, harap login kembali!")
                            .setCancelable(false)
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Intent i = new Intent(PaketBelanjaHematActivity.this, LoginActivity.class);
                                    // CLEAR_TASK with NEW_TASK starts login in a fresh task and
                                    // removes this screen, so Back cannot return to it.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // Any other status shows the server's message.
                    Toast.makeText(PaketBelanjaHematActivity.this, modelResult.getProperty("message"), Toast.LENGTH_SHORT).show();
                }

            }

            // Runs after every branch, so the bar is hidden whether the load succeeded or failed.
            pBar.setVisibility(View.GONE);
        }
    }
}
