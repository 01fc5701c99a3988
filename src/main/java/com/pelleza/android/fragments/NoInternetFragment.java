/*
 * Inflates the no-connection layout and wires its one button to this fragment's onClick; the
 * fragment holds no state and takes no arguments.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;

/**
 * Shown in place of a screen whose call could not reach the server. Its button goes back the way
 * the Back key does.
 */
public class NoInternetFragment extends BaseFragment {

    public static NoInternetFragment newInstance() {
        return new NoInternetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_no_internet, container, false);
        // The fragment itself is the listener, so onClick must tell this button apart by id.
        view.findViewById(R.id.noInternetBtnBack).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.noInternetBtnBack) {
            // Goes through the activity, so whatever it does on Back, such as popping this
            // fragment, happens here too.
            getActivity().onBackPressed();
        } else {
            super.onClick(v);
        }
    }
}
