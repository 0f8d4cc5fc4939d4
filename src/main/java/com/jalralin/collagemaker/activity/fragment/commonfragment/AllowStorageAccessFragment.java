/*
 * Shows a full-screen explanation panel, removes itself on either button press and then makes one
 * callback. The callback is a plain field set by the caller, so an instance the system recreates
 * has none and just closes.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.collagemaker.R;

/**
 * Explains, after an earlier denial, why the app needs storage access. "Allow" and "Not now" each
 * close it and tell the callback; the caller then asks the system (or opens settings).
 */
public class AllowStorageAccessFragment extends Fragment implements View.OnClickListener {

    public interface AccessCallback {
        void onAllow();

        void onDeny();
    }

    private AccessCallback callback;

    public void setAccessCallback(AccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allow_storage_access, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_allow_storage_access).setOnClickListener(this);
        view.findViewById(R.id.btn_deny_storage_access).setOnClickListener(this);
        // The panel covers the screen: touches don't reach the page below.
        view.setClickable(true);
    }

    @Override
    public void onClick(View view) {
        // Read before close() so the callback runs once the panel is already being removed; a null
        // callback still closes it.
        AccessCallback cb = callback;
        close();
        if (cb == null) {
            return;
        }
        if (view.getId() == R.id.btn_allow_storage_access) {
            cb.onAllow();
        } else {
            cb.onDeny();
        }
    }

    private void close() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && isAdded()) {
            // commitAllowingStateLoss lets the panel close even after the host has saved its
            // state; isAdded() keeps a second tap from removing it twice.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
