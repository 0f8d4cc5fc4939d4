/*
 * Logs a screen event each time its view is created, and closes itself through FragmentFactory
 * when OK or the panel itself is tapped.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.share.EventLogger;

/**
 * Shown once after the user became pro: thanks and what pro unlocks; OK (or the backdrop) closes
 * it.
 */
public class ProCelebrateFrament extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro_celebrate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventLogger.logEvent(getContext(), "Screen", getClass().getSimpleName());
        view.findViewById(R.id.btn_celebrate_ok).setOnClickListener(this);
        // With the root listener, a tap anywhere on the panel that no child handles also closes
        // it.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // isAdded() skips a second tap arriving after removal, when getActivity() may already be
        // null.
        if (isAdded()) {
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), ProCelebrateFrament.class);
        }
    }
}
