/*
 * Gives a RecyclerView item clicks through a shared registry: addTo returns the one instance kept
 * for that list, creating it on first use. The instance sets a single click listener on each child
 * view as it is attached, and on the children already present. On a click it finds the row's
 * holder and forwards it, with its adapter position, to the listener set through
 * setOnItemClickListener. Calling addTo again for the same list returns the same instance, so
 * listeners are not doubled.
 */
package com.jalralin.baseutils.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports clicks on a RecyclerView's rows: each row's view gets a click listener when it is
 * attached. One instance per RecyclerView.
 */
public final class RecyclerItemClickSupport {
    private static final Map<RecyclerView, RecyclerItemClickSupport> SUPPORTS = new WeakHashMap<>();

    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looked up from the clicked view so one listener serves every row; the holder is null
            // when v is no longer a child of this list.
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
            if (listener != null && holder != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                // updating; it is passed on unchanged.
                listener.onItemClick(recyclerView, holder, holder.getAdapterPosition());
            }
        }
    };

    private RecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // Rows attached before this instance existed got no attach callback, so they are wired
        // here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(clickListener);
        }
    }

    public static RecyclerItemClickSupport addTo(RecyclerView recyclerView) {
        RecyclerItemClickSupport support = SUPPORTS.get(recyclerView);
        if (support == null) {
            support = new RecyclerItemClickSupport(recyclerView);
            SUPPORTS.put(recyclerView, support);
        }
        return support;
    }

    public RecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
