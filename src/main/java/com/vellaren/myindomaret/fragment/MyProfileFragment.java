/*
 * Shows the signed-in user's stored details and offers a confirmed sign-out. When the view is
 * created, five EditText fields are filled once from SettingUtil under full_name, email, dob,
 * id_card and phone_no, and nothing writes them back. Sign Out asks first, then calls
 * setDefaultValueProperties and updateSettings on that same SettingUtil and opens LoginActivity on
 * a fresh task.
 */
package com.vellaren.myindomaret.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vellaren.myindomaret.LoginActivity;
import com.vellaren.myindomaret.R;
import com.vellaren.myindomaret.utils.SettingUtil;

/**
 * The profile tab of ProfileActivity: the stored profile, as MyProfileActivity shows it, and its
 * Sign Out.
 */
public class MyProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view to container
        // itself; passing true would attach it here as well.
        View view = inflater.inflate(R.layout.fragment_myprofile, container, false);
        // Final so that the dialog's click listener, run later on sign-out, reaches this same
        // instance.
        final SettingUtil setting = SettingUtil.getInstance(getActivity());
        ((EditText) view.findViewById(R.id.profile_username)).setText(setting.getProperty("full_name"));
        ((EditText) view.findViewById(R.id.profile_email)).setText(setting.getProperty("email"));
        ((EditText) view.findViewById(R.id.profile_ttl)).setText(setting.getProperty("dob"));
        ((EditText) view.findViewById(R.id.profile_ktp)).setText(setting.getProperty("id_card"));
        ((EditText) view.findViewById(R.id.profile_hp)).setText(setting.getProperty("phone_no"));

        view.findViewById(R.id.profile_btnSignOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so Back and taps outside leave it open and only OK or Cancel
                // closes it; Cancel has a null listener and just dismisses.
                new AlertDialog.Builder(getActivity()).setMessage("Sign Out?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // As MyProfileActivity: failures are ignored, the login screen opens either way.
                                try {
                                    setting.setDefaultValueProperties();
                                    setting.updateSettings();
                                } catch (Exception e) {

                                }
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // The two flags together clear the whole task, ProfileActivity
                                // included, so Back after signing out cannot return to the
                                // profile.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
        return view;
    }
}
