/*
 * Shows one card per multi-fit slot, sized from the preview rectangle plus side spacing, with the
 * first and last cards given margins so they can sit in the screen centre. Binding a card loads
 * its slot's photo into its GlItemView through BatchPhotosManager at the preview size. While
 * setScrolling(true) is in effect, bound holders are queued instead of loaded, and
 * setScrolling(false) loads the queue; recycling removes a holder from the queue.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.photoproc.glitems.BatchPhotosManager;
import com.jalralin.collagemaker.photoproc.glitems.GlBorderItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemUtils;
import com.jalralin.collagemaker.photoproc.glitems.GlItemView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The batch editor's cards, one per image item. A card's photo is loaded (and filtered) through
 * {@link BatchPhotosManager}; while the list scrolls, loads wait until it comes to rest.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final Rect cardRect;
    private final int cardSpacing;
    /**
     * Set from outside; decides whether a bind loads at once or is queued.
     */
    private boolean scrolling;
    /**
     * A set, so a holder rebound several times during a scroll is loaded once; linked so loads run
     * in bind order.
     */
    private final Set<CardViewHolder> pendingLoads = new LinkedHashSet<>();

    public CardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cardRect = GlItemUtils.getPreviewRect(context);
        this.cardSpacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    /** While true, photo loads of newly bound cards wait; false runs the waiting ones. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        if (!scrolling && !pendingLoads.isEmpty()) {
            for (CardViewHolder holder : pendingLoads) {
                // Uses the holder's position at release time, so a card that shifted while waiting
                // loads the slot it now shows.
                load(holder, holder.getAdapterPosition());
            }
            pendingLoads.clear();
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_batch_card, parent, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                cardRect.width() + 2 * cardSpacing, cardRect.height());
        view.setLayoutParams(lp);
        view.setPadding(cardSpacing, 0, cardSpacing, 0);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // the first and the last card get a side margin so that they too can snap to the centre
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Centres an edge card: with a 1080 px screen and a 1000 px cell the margin is 40 px; a
        // cell wider than the screen gets 0.
        int side = Math.max(0, (context.getResources().getDisplayMetrics().widthPixels - lp.width) / 2);
        // Inner positions are set back to 0 because a recycled view may carry the margin of an
        // edge card.
        lp.leftMargin = position == 0 ? side : 0;
        lp.rightMargin = position == getItemCount() - 1 ? side : 0;
        holder.itemView.setLayoutParams(lp);
        holder.cardView.setItemIndex(position);
        if (scrolling) {
            pendingLoads.add(holder);
        } else {
            // Dropped from the queue since it loads now, so a later setScrolling(false) does not
            // load it a second time.
            pendingLoads.remove(holder);
            load(holder, position);
        }
    }

    @Override
    public void onViewRecycled(CardViewHolder holder) {
        // A recycled holder must not be loaded later for the position it no longer shows.
        pendingLoads.remove(holder);
        super.onViewRecycled(holder);
    }

    private void load(CardViewHolder holder, int position) {
        GlBorderItem border = GlItemManager.getInstance().getBorderItem(position);
        // With no border item or no photo for the slot there is nothing to load, so the spinner is
        // hidden.
        if (border == null || border.getUri() == null) {
            holder.progressBar.setVisibility(View.GONE);
            return;
        }
        BatchPhotosManager.getInstance().loadImageToView(holder.cardView, holder.progressBar,
                ListUtils.toPath(border.getUri()), cardRect.width(), cardRect.height(), position);
    }

    @Override
    public int getItemCount() {
        // The card count comes from the shared item state, not from a list held here.
        return GlItemUtils.getMultiFitCount();
    }

    static final class CardViewHolder extends RecyclerView.ViewHolder {
        final GlItemView cardView;
        final ProgressBar progressBar;

        CardViewHolder(View itemView) {
            super(itemView);
            cardView = (GlItemView) itemView.findViewById(R.id.card_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.card_progress);
        }
    }
}
