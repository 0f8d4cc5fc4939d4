/*
 * Base fragment that ties an MVP presenter and the app's EventBus to the fragment lifecycle.
 * onViewCreated registers the fragment with EventBus and builds and attaches the presenter. Later
 * callbacks forward to the presenter in lifecycle order: onActivityCreated hands it the host
 * intent, the arguments and the saved state, then restore, resume and save follow, and onDestroy
 * ends it. Every forward checks mPresenter for null, so a subclass may return null from
 * createPresenter and run without one.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.EventBusHelper;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.fragment.base.BaseFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.mvp.base.MvpPresenter;
import com.jalralin.collagemaker.view.billing.BillingBaseView;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment基类
 */
public abstract class BaseMvpFragment<V, P extends MvpPresenter<V>> extends
        BaseFragment implements BillingBaseView<P> {

    /**
     * Null until onViewCreated runs, and stays null if createPresenter returns null.
     */
    protected P mPresenter;

    /**
     * Called on every onViewCreated, so a rebuilt view puts a new instance into mPresenter.
     */
    protected abstract P createPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment with EventBus so onEvent receives posts while its view exists.
        EventBusHelper.getInstance().register(this);
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // The subclass must implement V itself; the cast is unchecked, so a mismatch is not
            // caught here.
            mPresenter.attachView((V) this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            // Runs after onViewCreated, so the presenter is already attached; if mActivity is null
            // the presenter gets a null intent.
            mPresenter.onCreate(mActivity != null ? mActivity.getIntent() : null, getArguments(), savedInstanceState);
        }
    }

    @CallSuper
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.log(getLogTag(), "onViewStateRestored");
        // A null bundle means nothing was saved, so restore is forwarded only when there is state
        // to restore.
        if (savedInstanceState != null && mPresenter != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.log(getLogTag(), "onSaveInstanceState");
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so onEvent only receives posts while a
        // view exists.
        EventBusHelper.getInstance().unregister(this);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The presenter's end is tied to destruction of the fragment, not of its view.
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * @param cls fragment class handed to FragmentFactory
     */
    @Override
    public final void startActivityFor(Class<?> cls) {
        // Removes the fragment of class cls from mActivity through FragmentFactory; final, so
        // subclasses keep this behaviour.
        FragmentFactory.removeFragment(mActivity, cls);
    }


    /**
     * 接收EventBus的消息
     *
     * @param event
     */
    @Subscribe
    public void onEvent(Object event) {
    }

}
