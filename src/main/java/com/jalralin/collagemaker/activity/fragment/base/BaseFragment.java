/*
 * Ties a fragment's lifecycle to its layout and bindings: onAttach records the host, onCreateView
 * inflates and binds, onDestroyView drops only the root view, and onDestroy releases the bindings.
 * Subclasses supply just the layout and may override onBackPressed and the name used for log tags.
 */
package com.jalralin.collagemaker.activity.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.LogUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates getLayoutId(), binds its views with Butter Knife (through
 * the fragment's _ViewBinding class) and keeps the host activity and context.
 */
public abstract class BaseFragment extends Fragment {
    protected AppCompatActivity mActivity;
    protected Context mContext;
    protected View mRootView;
    private Unbinder mUnbinder;

    protected abstract int getLayoutId();

    /**
     * The page name used in logs and analytics.
     */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    protected String getLogTag() {
        return getFragmentName();
    }

    /**
     * Called by the host on a back press; true when this fragment consumed it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The inflated layout, null before onCreateView and after onDestroyView.
     */
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof AppCompatActivity) {
            // mActivity stays null when the host is not an AppCompatActivity, while mContext is
            // always set.
            mActivity = (AppCompatActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.log(getLogTag(), "onCreateView");
        // Not attached to container here; the fragment manager adds the returned view itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    /**
     * The bound views stay set until onDestroy, so subclasses may still touch them after
     * super.onDestroyView().
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUnbinder != null) {
            // An unbind that throws IllegalStateException is only logged, and mUnbinder is cleared
            // either way, so it is never unbound twice from here.
            try {
                mUnbinder.unbind();
            } catch (IllegalStateException e) {
                LogUtils.log(getLogTag(), "unbind: " + e.getMessage());
            }
            mUnbinder = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }
}
