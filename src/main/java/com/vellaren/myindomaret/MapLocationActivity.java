package com.vellaren.myindomaret;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.utils.CommonUtils;

/**
 * Shows a store of a promo: its name in the action bar, its address and position. The button
 * opens the position in a map app.
 */
public class MapLocationActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);

        // "lat" and "lng" are Double, as DetailPromoStoreActivity reads them.
        final CommonModel store = (CommonModel) getIntent().getSerializableExtra("store");
        final String position = store.getObject("lat") + "," + store.getObject("lng");

        CommonUtils.setCustomActionBar(this, store.getProperty("name"), CommonUtils.TypeActionBar.MAP);
        ((TextView) findViewById(R.id.mapLocation_address)).setText(store.getProperty("address"));
        ((TextView) findViewById(R.id.mapLocation_position)).setText(position);

        findViewById(R.id.mapLocation_btnOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // e.g. "geo:-6.2,106.8?q=-6.2,106.8(Toko%20A)": the map app puts a pin named after
                // the store.
                Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(store.getProperty("name")) + ")");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    CommonUtils.showToast(MapLocationActivity.this, "Tidak ada aplikasi peta.");
                }
            }
        });
    }
}
