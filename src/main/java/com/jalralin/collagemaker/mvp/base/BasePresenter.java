/*
 * Shared lifecycle plumbing for presenters. It stores the view given by attachView or setView,
 * tracks a destroyed flag, and logs lifecycle calls under each subclass's tag. onDestroy sets the
 * flag and detaches the view. A later attachView clears the flag, so the presenter can be attached
 * again. An override of onDestroy that does not call super leaves the flag unset and the view
 * attached.
 */
package com.jalralin.collagemaker.mvp.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;

/**
 * Base of every presenter. It holds the application context (set before a subclass constructor
 * runs) and the attached view, which is null until attachView and after onDestroy.
 */
public abstract class BasePresenter<V> implements MvpPresenter<V> {
    /**
     * Field initializers run before a subclass constructor's body, so a subclass constructor can
     * already use context.
     */
    protected Context context = CollageMakerApplication.getAppContext();
    protected V mView;
    private boolean mDestroyed;

    /**
     * The name used in this presenter's log lines.
     */
    public abstract String getTag();

    /**
     * Whether a back press should simply close the page this presenter drives.
     */
    public abstract boolean isCloseOnBack();

    @Override
    public void attachView(V view) {
        mView = view;
        mDestroyed = false;
    }

    /**
     * Attaches a view given without its type; it must be a V.
     */
    @SuppressWarnings("unchecked")
    public void setView(Object view) {
        // The cast to V is erased, so a view of the wrong type is not rejected here; the error
        // only appears where the view is used as a V.
        attachView((V) view);
    }

    @Override
    public void detachView() {
        mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    /**
     * True while a view is attached and the presenter has not been destroyed.
     */
    public boolean isActive() {
        // After detachView alone, the presenter is not destroyed, but it is also not active.
        return isViewAttached() && !mDestroyed;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        LogUtils.log(getTag(), "onCreate, restored=" + (savedInstanceState != null));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.log(getTag(), "onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.log(getTag(), "onSaveInstanceState");
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        LogUtils.log(getTag(), "onDestroy");
        // The flag is set before the view is detached, so isActive is already false once the view
        // goes.
        mDestroyed = true;
        detachView();
    }
}
