package com.vellaren.myindomaret.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaren.myindomaret.R;

/**
 * The inbox tab of ProfileActivity: the inbox layout; InboxActivity fills and runs it.
 */
public class InboxFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_history_toko_list, container, false);
    }
}
