package com.vellaren.myindomaret.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaren.myindomaret.R;

/**
 * The profile tab of ProfileActivity: the profile layout; MyProfileActivity fills and runs it.
 */
public class MyProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myprofile, container, false);
    }
}
