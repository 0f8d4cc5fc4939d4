/*
 * Connects SubscribeProFragment's annotated fields and click handler to views in its layout. The
 * constructor finds each required view, casts it into the matching field, and gives the four
 * clickable views a debouncing listener that forwards to the fragment's onClick. It keeps those
 * four views so unbind can detach their listeners and clear the fields.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class SubscribeProFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses the null value to detect a second call.
     */
    private SubscribeProFragment target;
    private View boundedView1;
    private View boundedView2;
    private View boundedView3;
    private View boundedView4;

    public SubscribeProFragment_ViewBinding(SubscribeProFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error naming the field and method if the layout has no
        // such id, so a layout change shows up when the view is created.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", AppCompatImageView.class);
        boundedView1 = view;
        // DebouncingOnClickListener ignores further clicks that arrive right after one it has
        // handled, so a double tap on buy starts at most one purchase flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_buy, "field 'mBtnBuy' and method 'onClick'");
        target.mBtnBuy = Utils.castView(view, R.id.tv_buy, "field 'mBtnBuy'", TextView.class);
        boundedView2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);

        view = Utils.findRequiredView(source, R.id.tv_details, "field 'mTvDetails' and method 'onClick'");
        target.mTvDetails = Utils.castView(view, R.id.tv_details, "field 'mTvDetails'", TextView.class);
        boundedView3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        target.mProDetails = Utils.findRequiredView(source, R.id.layout_pro_details, "field 'mProDetails'");

        // Only the click is bound for this id; there is no field, so the fragment can reach it
        // only through the view passed to onClick.
        view = Utils.findRequiredView(source, R.id.details_btn_back, "method 'onClick'");
        boundedView4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        SubscribeProFragment fragment = target;
        if (fragment == null) {
            // A second unbind call fails here instead of clearing fields on a fragment that has
            // already been released.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;

            fragment.mBtnBack = null;
            fragment.mRecyclerView = null;
            fragment.mBtnBuy = null;
            fragment.mTvTip = null;
            fragment.mTvDetails = null;
            fragment.mProDetails = null;
            // Detaching the listeners lets the views stop holding the anonymous listeners, which
            // would otherwise keep the fragment reachable.
            boundedView1.setOnClickListener(null);
            boundedView1 = null;
            boundedView2.setOnClickListener(null);
            boundedView2 = null;
            boundedView3.setOnClickListener(null);
            boundedView3 = null;
            boundedView4.setOnClickListener(null);
            boundedView4 = null;
        }
    }
}
