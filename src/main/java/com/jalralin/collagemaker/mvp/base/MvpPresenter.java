/*
 * Contract between a screen and its presenter. The screen attaches itself as the view, then calls
 * onCreate, the state save and restore methods, onResume, onPause and onDestroy as its own
 * lifecycle runs. BasePresenter supplies the shared implementation.
 */
package com.jalralin.collagemaker.mvp.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * The presenter side of a screen (activity or fragment). The screen attaches itself as the view
 * and forwards its lifecycle: onCreate once the view exists, state save/restore, resume, pause and
 * destroy.
 */
public interface MvpPresenter<V> {
    void attachView(V view);

    void detachView();

    /**
     * @param intent the host activity's intent, null when there is none
     * @param args the fragment's arguments, or the activity's extras
     * @param savedInstanceState the restored state, null on a fresh start
     */
    void onCreate(Intent intent, Bundle args, Bundle savedInstanceState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onResume();

    void onPause();

    void onDestroy();
}
