/*
 * Shows an item reached by QR code scan, reusing the Super Hemat promo layout. The description of
 * the "item" extra fills the title, and its image path, appended to HOME_URL, is loaded through
 * the shared ImageLoader. OK opens BarcodeDialogActivity and passes the item under the "promo"
 * key.
 */
package com.vellaren.myindomaret;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class DetailScanQRCodeActivity extends AppCompatActivity {
    /**
     * Must be a CommonModel; a missing extra makes getProperty throw in onCreate.
     */
    private CommonModel item;
    private ImageView imgView;
    private TextView txtTitle;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Inside this method, the MenuItem parameter hides the item field; the home item finishes the
     * activity.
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
        setContentView(R.layout.activity_detail_promo_toko_superhemat);

        item = (CommonModel)getIntent().getSerializableExtra("item");

        ColorDrawable cd = new ColorDrawable(0xE1E1E1E1);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(cd)
                .showImageForEmptyUri(cd)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        txtTitle = (TextView)findViewById(R.id.detailPromoSuperhemat_title);
        imgView = (ImageView)findViewById(R.id.detailPromoSuperhemat_image);
        txtTitle.setText(item.getProperty("description"));
        CommonUtils.setCustomActionBar(this, "SCAN QRCODE", CommonUtils.TypeActionBar.ACTIVITY);
        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        // init must come before displayImage, which needs a configured loader.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        imageLoader.displayImage(getString(R.string.HOME_URL) + item.getProperty("image"), imgView, options, animateFirstListener);

        findViewById(R.id.detailPromoSuperhemat_btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DetailScanQRCodeActivity.this, BarcodeDialogActivity.class);
                // The item is stored under "promo", the same key the promo detail screens use when
                // they open BarcodeDialogActivity.
                i.putExtra("promo", item);
                startActivity(i);
            }
        });
    }
}
