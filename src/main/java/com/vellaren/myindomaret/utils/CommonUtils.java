/*
 * Shared UI helpers for the app's activities. setCustomActionBar inflates a custom action bar
 * layout, keeps its title, save text and two image views in public static fields, styles the bar
 * by TypeActionBar and makes the profile image open SidebarActivity. getPlayStoreAlert builds a
 * dialog that sends the user to the store listing, showToast shows a short toast, and isInteger
 * checks a string for an optional minus sign followed by ASCII digits. Each setCustomActionBar
 * call overwrites the static view fields, so they always point at the most recently configured
 * bar.
 */
package com.vellaren.myindomaret.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellaren.myindomaret.R;
import com.vellaren.myindomaret.SidebarActivity;
import com.vellaren.myindomaret.view.TextViewCustom;

public class CommonUtils {

    /**
     * Null before the first setCustomActionBar call, then replaced on every call, so they refer
     * only to the latest inflated bar.
     */
    public static TextViewCustom mTitleTextView, mSaveTextView;
    public static ImageView imgProfile, imgVellaren;

    /**
     * Chooses the styling branch in setCustomActionBar; getValue returns the fixed id, 0 to 5 in
     * declaration order.
     */
    public enum TypeActionBar {
        ACTIVITY(0), HOME(1), LOGIN(2), PROFILE(3), OTHER(4),MAP(5);

        private final int id;
        TypeActionBar(int id) { this.id = id; }
        public int getValue() { return id; }
    }




    /**
     * The activity must have a support action bar, because the result of getSupportActionBar is
     * used without a null check.
     */
    public static void setCustomActionBar(final AppCompatActivity activity, String title, TypeActionBar type) {
        final ActionBar mActionBar = activity.getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setIcon(null);
        mActionBar.setDisplayUseLogoEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(activity);
        // Inflated with no parent; setCustomView attaches it to the bar further down.
        View mCustomView = mInflater.inflate(R.layout.layout_actionbars, null, false);

        mTitleTextView = (TextViewCustom) mCustomView.findViewById(R.id.layoutActionbar_title);
        mSaveTextView = (TextViewCustom) mCustomView.findViewById(R.id.layoutActionbar_txtSave);

        mTitleTextView.setSelected(true);
        mTitleTextView.setText(title);


        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.show();

        imgProfile = (ImageView) mCustomView.findViewById(R.id.layoutActionbar_profile);
        imgVellaren = (ImageView) mCustomView.findViewById(R.id.layoutActionbar_imgVellaren);

        // Every case sets a background, and LOGIN uses the larger bg_actionbar_huge. ACTIVITY,
        // PROFILE, OTHER and MAP also turn on the up arrow. Views a case does not touch keep the
        // visibility declared in the layout.
        switch (type) {
            case ACTIVITY:
                mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_actionbar));

                mActionBar.setDisplayShowHomeEnabled(true);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                break;

            case HOME:
                mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_actionbar));
                // HOME clears all title padding and leaves the up arrow off.
                mTitleTextView.setPadding(0, 0, 0, 0);

                break;

            case LOGIN:
                mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_actionbar_huge));
                imgVellaren.setVisibility(View.GONE);
                mTitleTextView.setVisibility(View.GONE);
                imgProfile.setVisibility(View.GONE);


                break;
            case PROFILE:
                mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_actionbar));
                mActionBar.setDisplayShowHomeEnabled(true);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                // PROFILE replaces the profile image with the save text view.
                imgProfile.setVisibility(View.GONE);
                mSaveTextView.setVisibility(View.VISIBLE);
                break;

            case OTHER:
                mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_actionbar));
                mActionBar.setDisplayShowHomeEnabled(true);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                // INVISIBLE keeps the image's space in the layout, unlike GONE, so the title does
                // not shift.
                imgProfile.setVisibility(View.INVISIBLE);

                break;
            case MAP:
            mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_actionbar));
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Converts 230 dp to pixels using the screen density, for example 460 px at density
            // 2.0, and uses it as a fixed title width.
            int w_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, activity.getResources().getDisplayMetrics());
                // Padding is cleared only for titles longer than 18 characters; a 19-character
                // title loses it and an 18-character title keeps it.
                if (title.length()>18){
                    mTitleTextView.setPadding(0,0,0,0);
                }

            titleParams.width = w_px;
            // Centres the title both ways in its RelativeLayout parent and replaces the layout's
            // own params.
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mTitleTextView.setLayoutParams(titleParams);
            break;

            default:
                break;
        }

        // Attached for every type, including LOGIN; there the image is GONE and cannot receive
        // taps.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, SidebarActivity.class);
                activity.startActivity(i);
            }
        });

    }



    /**
     * The dialog has a single positive button and is not cancelable, so the back key cannot
     * dismiss it. The caller must show the returned dialog.
     */
    public static AlertDialog getPlayStoreAlert(final Activity activity){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Versi aplikasi MyVellaren sudah ada versi yang baru." + "\n" + "Silahkan download versi terbaru.")
                .setCancelable(false)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {

                            // The market URI is tried first. If no activity handles it, the
                            // ActivityNotFoundException path opens the web listing instead. The
                            // activity is finished after either launch.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.vellaren.myindomaret")));
                            activity.finish();
                        } catch (ActivityNotFoundException anfe) {

                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.vellaren.myindomaret")));
                            activity.finish();
                        }
                    }
                });

        return builder.create();
    }



    public static void showToast(Context context,String strMessage){
        Toast.makeText(context,strMessage,
                Toast.LENGTH_SHORT).show();
    }


    /**
     * Does not check the numeric range, so "99999999999" returns true even though it is outside
     * int.
     */
    public static boolean isInteger(String str) {
        if (str == null) {
            return false;
        }
        int length = str.length();
        if (length == 0) {
            return false;
        }
        int i = 0;
        // A lone "-" is rejected. A leading "+" fails the digit test below.
        if (str.charAt(0) == '-') {
            if (length == 1) {
                return false;
            }
            i = 1;
        }
        for (; i < length; i++) {
            char c = str.charAt(i);
            // Any character below '0' or above '9' fails; for example "1a" fails on 'a' and " 12"
            // fails on the space.
            if (c <= '/' || c >= ':') {
                return false;
            }
        }
        return true;
    }


}
