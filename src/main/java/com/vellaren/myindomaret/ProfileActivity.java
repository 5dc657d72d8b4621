package com.vellaren.myindomaret;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.vellaren.myindomaret.fragment.InboxFragment;
import com.vellaren.myindomaret.fragment.MyProfileFragment;

/**
 * Hosts a profile tab and an inbox tab in one container. The two buttons swap the fragment and
 * their highlight colours.
 */
public class ProfileActivity extends AppCompatActivity {

    private Button btnProfile;
    private Button btnInbox;

    private boolean isFlagProfile = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //respond to menu item selection
        if (id == android.R.id.home) {
            finish(); //this one return to previous activity without recreating previous activity
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every onCreate, including after a configuration change, puts a fresh profile fragment in
        // the container.
        setContentView(R.layout.activity_profile);

        // initialization
        btnProfile      = (Button) findViewById(R.id.profile_btnProfile);
        btnInbox        = (Button) findViewById(R.id.profile_btnInbox);

        // ppopulate default fragment
        populateDefaultFragment();

        // profile button handler
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // highlight profile button
                btnProfile.setBackgroundResource(R.color.darkBlue);
                btnInbox.setBackgroundResource(R.color.btn_blue);

                //Populate profile fragment
                populateDefaultFragment();

            }
        });

        // inbox button handler
        btnInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // highlight inbox button
                btnInbox.setBackgroundResource(R.color.darkBlue);
                btnProfile.setBackgroundResource(R.color.btn_blue);

                // populate inbox fragment
                populateInboxFragment();

            }
        });

    }

    /*
        to populate inbox fragment
     */
    private void populateInboxFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // create inbox fragment
        InboxFragment inboxFragment = new InboxFragment();

        // populate layout with inbox fragment
        fragmentTransaction.replace(R.id.profile_fragmentlayout, inboxFragment);

        // replace removes whatever fragment the container holds, so only one tab shows at a time.
        // The transaction is not added to the back stack, so back leaves the activity instead of
        // switching tabs. commit is applied asynchronously.
        fragmentTransaction.commit();

    }

    /*
        to populate default (profile) fragment
     */
    private void populateDefaultFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // create profile fragment
        MyProfileFragment myProfileFragment = new MyProfileFragment();

        // populate layout with profile fragment
        fragmentTransaction.replace(R.id.profile_fragmentlayout, myProfileFragment);

        // Same rules as the inbox transaction: one fragment at a time and no back stack entry.
        fragmentTransaction.commit();
    }

}
