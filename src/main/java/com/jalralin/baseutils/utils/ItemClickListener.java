/*
 * Making one hooks a forwarder into the RecyclerView's click support, which hands each row click
 * to onItemClick and drops the RecyclerView argument.
 */
package com.jalralin.baseutils.utils;

import android.support.v7.widget.RecyclerView;

/**
 * A click listener on a RecyclerView's rows that attaches itself when it is made.
 */
public abstract class ItemClickListener {

    public ItemClickListener(RecyclerView recyclerView) {
        RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                new RecyclerItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView rv, RecyclerView.ViewHolder viewHolder, int position) {
                        ItemClickListener.this.onItemClick(viewHolder, position);
                    }
                });
    }

    /**
     * Receives the row's holder and its position as the support passes them.
     */
    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder, int position);
}
