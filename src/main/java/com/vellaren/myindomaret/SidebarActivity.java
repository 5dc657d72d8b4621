package com.vellaren.myindomaret;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.vellaren.myindomaret.utils.CommonUtils;

/**
 * Opened by the profile icon of the action bar: entries for the profile and the inbox.
 */
public class SidebarActivity extends AppCompatActivity {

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
        setContentView(R.layout.activity_sidebar);

        // OTHER hides the profile icon, so this menu can't open itself again.
        CommonUtils.setCustomActionBar(this, "MENU", CommonUtils.TypeActionBar.OTHER);

        findViewById(R.id.sidebar_btnProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SidebarActivity.this, MyProfileActivity.class));
            }
        });

        findViewById(R.id.sidebar_btnInbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SidebarActivity.this, InboxActivity.class));
            }
        });
    }
}
