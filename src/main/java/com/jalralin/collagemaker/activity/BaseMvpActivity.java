/*
 * Owns the screen's presenter and forwards the lifecycle to it: state save and restore, resume,
 * pause and destroy each reach the presenter after the activity's own super call. A layout failure
 * finishes the screen early and leaves mPresenter null, so every forward checks for null. The
 * static sSessionStarted flag is shared by all editor screens in the process and decides
 * isNewSession.
 */
package com.jalralin.collagemaker.activity;

import android.os.Bundle;

import com.jalralin.baseutils.utils.EventBusHelper;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.mvp.base.MvpPresenter;

import org.greenrobot.eventbus.Subscribe;

import butterknife.ButterKnife;

/**
 * Base of the editor screens. onCreate inflates getLayoutId(), binds the views (the activity's
 * _ViewBinding class), creates the presenter, attaches this activity as its view and registers
 * with EventBus, so subclasses find everything ready after super.onCreate.
 */
public abstract class BaseMvpActivity<V, P extends MvpPresenter<V>> extends BaseActivity {
    /**
     * Set once the first editor of this process has been created.
     */
    private static boolean sSessionStarted;

    protected P mPresenter;
    /**
     * True when the screen could not be set up and is finishing; subclasses then skip their own
     * setup.
     */
    protected boolean mSkipInit;
    private boolean mNewSession;

    protected abstract MvpPresenter createPresenter();

    protected abstract String getPageName();

    protected abstract int getLayoutId();

    /**
     * True when this screen was restored from a saved state in a new process (the editor state of
     * the earlier process is gone).
     */
    protected final boolean isNewSession() {
        return mNewSession;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log(getPageName(), "onCreate");
        // Only the first editor created in a process can be new: after the process is killed and
        // the screen restored, the bundle is non-null and the flag still false, so true; a
        // rotation later in the same process gives false.
        mNewSession = savedInstanceState != null && !sSessionStarted;
        sSessionStarted = true;
        try {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        } catch (RuntimeException | OutOfMemoryError e) {
            LogUtils.error(getPageName(), "setContentView failed", e);
            mSkipInit = true;
            finish();
            return;
        }
        // The cast is not checked at run time, so a subclass must return a presenter whose view
        // type this activity implements.
        mPresenter = (P) createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
            // The extras and the saved state are handed over together so the presenter can rebuild
            // its data; either may be null.
            mPresenter.onCreate(getIntent(), getIntent() != null ? getIntent().getExtras() : null, savedInstanceState);
        }
        // EventBus requires at least one @Subscribe method on a registered object; the empty
        // onEvent below gives every subclass one.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before the presenter's onDestroy, so no new event reaches this screen while
        // the presenter is being torn down.
        EventBusHelper.getInstance().unregister(this);
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /**
     * Receives the EventBus posts; subclasses override it.
     */
    @Subscribe
    public void onEvent(Object event) {
    }
}
