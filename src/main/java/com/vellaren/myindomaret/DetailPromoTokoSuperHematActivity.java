/*
 * Shows a Super Hemat store promo passed under "promo". The promo's description goes into the
 * title view, and its image, a path relative to HOME_URL, is loaded through the shared
 * ImageLoader. The OK button forwards the same promo to BarcodeDialogActivity, and the action
 * bar's home button closes the screen. The layout is shared with the digital promo and QR code
 * detail screens.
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

    public class DetailPromoTokoSuperHematActivity extends AppCompatActivity {
        private CommonModel promo;
        private ImageView imgView;
        private TextView txtTitle;
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        /**
         * The home (up) item only finishes the activity; every other item goes to the superclass.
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

            CommonUtils.setCustomActionBar(this, "SUPER HEMAT", CommonUtils.TypeActionBar.ACTIVITY);
            txtTitle = (TextView)findViewById(R.id.detailPromoSuperhemat_title);
            imgView = (ImageView)findViewById(R.id.detailPromoSuperhemat_image);

            // The extra must be a CommonModel; without it, getProperty on the next line throws a
            // NullPointerException.
            promo = (CommonModel)getIntent().getSerializableExtra("promo");
            txtTitle.setText(promo.getProperty("description"));

            // ARGB colour literal, a mostly opaque light grey, shown while loading and for an
            // empty URI; ic_error replaces it when loading fails.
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

            // displayImage requires an initialised loader, so init with the default configuration
            // comes first.
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            // Example: an "image" of "/promo/x.jpg" loads HOME_URL followed by "/promo/x.jpg". No
            // separator is added, so the two strings must join correctly as they are.
            imageLoader.displayImage(getString(R.string.HOME_URL) + promo.getProperty("image"), imgView, options, animateFirstListener);

            findViewById(R.id.detailPromoSuperhemat_btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DetailPromoTokoSuperHematActivity.this, BarcodeDialogActivity.class);
                    i.putExtra("promo", promo);
                    startActivity(i);
                }
            });
        }
    }
