/*
 * Shows one "Paket Belanja Hemat" bundle that arrives in the launching intent under "item".
 * onCreate sets the custom action bar and fills the title and a scrollable description from the
 * item's properties. It then loads the item's photo through the shared ImageLoader singleton and
 * wires the cart button to open CartPopUpActivity with no extras. The action bar's home button
 * closes the screen.
 */
package com.vellaren.myindomaret;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.utils.AnimateFirstDisplayListener;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class DetailPaketBelanjaHematActivity extends AppCompatActivity {

    private TextView title;
    private TextView desc;
    private ImageView image;

    /**
     * Process-wide ImageLoader singleton: every screen that calls getInstance gets this same
     * object and so shares its configuration.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * The home (up) item only finishes this activity, which returns to the screen that launched
     * it; every other item goes to the superclass.
     */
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
        setContentView(R.layout.layout_list_row_detail_paket_belanja);

        CommonUtils.setCustomActionBar(this, "Paket Belanja Hemat", CommonUtils.TypeActionBar.ACTIVITY);

        // The extra must be a CommonModel; a missing extra gives null, and the getProperty calls
        // below then throw a NullPointerException.
        CommonModel item = (CommonModel)getIntent().getSerializableExtra("item");

        title = (TextView)findViewById(R.id.layoutDetailPaketBelanja_title);
        desc = (TextView)findViewById(R.id.layoutDetailPaketBelanja_desc);
        // Capping the view at six lines and attaching ScrollingMovementMethod lets a long
        // description scroll inside the TextView instead of stretching the layout.
        desc.setMaxLines(6);
        desc.setVerticalScrollBarEnabled(true);
        desc.setMovementMethod(new ScrollingMovementMethod());

        image = (ImageView)findViewById(R.id.layoutDetailPaketBelanja_Image);
        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        // Transparent placeholders mean nothing is drawn while loading, for an empty URI or on
        // failure; images are cached in memory only and never written to disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // displayImage needs a configured loader, so init with the default configuration has to
        // run before it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // photo_url is passed as it is, so it must already be a full URL; the other detail screens
        // instead prefix HOME_URL to a relative path.
        imageLoader.displayImage(item.getProperty("photo_url"), image, options, animateFirstListener);

        title.setText(item.getProperty("title"));
        desc.setText(item.getProperty("desc"));

        findViewById(R.id.layoutDetailPaketBelanja_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailPaketBelanjaHematActivity.this, CartPopUpActivity.class);
                startActivity(i);
            }
        });
    }
}
