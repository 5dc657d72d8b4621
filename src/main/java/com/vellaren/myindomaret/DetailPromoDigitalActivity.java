/*
 * Shows a digital promo built from two CommonModel extras, "promo" and "detailPromo". The detail
 * model supplies the description shown as the title and the "image" property. That property is a
 * JSON object whose relative "url" is appended to HOME_URL and loaded through the shared
 * ImageLoader. The OK button opens BarcodeDigitalDialogActivity with only the "promo" model, so
 * "detailPromo" is used for display alone. The layout is shared with the Super Hemat and QR code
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

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPromoDigitalActivity extends AppCompatActivity {
    /**
     * Not read on this screen; it is only forwarded to the barcode dialog when OK is pressed.
     */
    private CommonModel promo;
    /**
     * Source of the title text and the image JSON; it must be present, or getProperty in onCreate
     * throws a NullPointerException.
     */
    private CommonModel detailPromo;
    private ImageView imgView;
    private TextView txtTitle;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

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

        CommonUtils.setCustomActionBar(this, "PROMO DIGITAL", CommonUtils.TypeActionBar.ACTIVITY);
        txtTitle = (TextView)findViewById(R.id.detailPromoSuperhemat_title);
        imgView = (ImageView)findViewById(R.id.detailPromoSuperhemat_image);

        promo = (CommonModel)getIntent().getSerializableExtra("promo");
        detailPromo = (CommonModel)getIntent().getSerializableExtra("detailPromo");
        txtTitle.setText(detailPromo.getProperty("description"));

        // ARGB colour literal, a mostly opaque light grey, used as the loading and empty-URI
        // placeholder; ic_error replaces it when loading fails.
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

        // init must run before displayImage, which needs a configured loader.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        try {
            // Example: an "image" value of {"url":"/p/a.jpg"} loads HOME_URL followed by /p/a.jpg.
            // Invalid JSON or a missing "url" key throws JSONException, which is only logged, so
            // no image request is made at all.
            JSONObject jsonObject = new JSONObject(detailPromo.getProperty("image"));
            imageLoader.displayImage(getString(R.string.HOME_URL) + jsonObject.getString("url"), imgView, options, animateFirstListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.detailPromoSuperhemat_btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DetailPromoDigitalActivity.this, BarcodeDigitalDialogActivity.class);
                i.putExtra("promo", promo);
                startActivity(i);
            }
        });
    }
}
