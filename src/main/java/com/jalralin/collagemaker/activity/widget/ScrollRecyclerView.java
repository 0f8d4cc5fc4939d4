/*
 * Shows a horizontal strip of images that scrolls by itself and does not respond to touch.
 * setImages stores the item height and installs an adapter that repeats the image list over
 * Integer.MAX_VALUE positions. When the view becomes visible, it smooth-scrolls toward position
 * getItemCount() using the slow scroller from SmoothLinearLayoutManager. Both touch methods return
 * true, so the list never scrolls by hand and children get no touch events.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.adapter.SpaceItemDecoration;

import java.util.List;

public class ScrollRecyclerView extends RecyclerView {
    /**
     * WRAP_CONTENT is used until setImages supplies a height.
     */
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Held so that onVisibilityChanged can read its item count; it is null until setImages runs.
     */
    private InfiniteImageAdapter adapter;

    public ScrollRecyclerView(Context context) {
        super(context);
        this.init();
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public final void setImages(int itemHeight, List<Integer> list) {
        // Set before the adapter is made, because onCreateViewHolder reads itemHeight as each view
        // holder is built.
        this.itemHeight = itemHeight;
        this.setAdapter(this.adapter = new InfiniteImageAdapter(list));
    }

    private void init() {
        this.setLayoutManager(new SmoothLinearLayoutManager(this.getContext()));
        // Puts 15dp of spacing between items.
        this.addItemDecoration(new SpaceItemDecoration(DimensionUtils.dpToPx(this.getContext(), 15.0f)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Claiming every event here keeps the children from receiving touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes events without passing them to RecyclerView, so dragging does not scroll.
        return true;
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        if (visibility == VISIBLE && this.adapter != null) {
            // The target is Integer.MAX_VALUE, so the scroll keeps moving through the repeated
            // images at the layout manager's slow speed.
            this.smoothScrollToPosition(this.adapter.getItemCount());
        }
    }

    private final class InfiniteImageAdapter extends RecyclerView.Adapter {
        private List<Integer> images;

        private InfiniteImageAdapter(List<Integer> list) {
            this.images = list;
        }

        /**
         * Positions wrap with a modulo, so position 7 in a 3-image list shows image 1. An empty
         * list makes the modulo throw ArithmeticException when an item binds.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) ((ImageViewHolder) holder).itemView).setImageResource(this.images.get(position % this.images.size()));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ImageView imageView = new ImageView(viewGroup.getContext());
            // The width wraps the image, and the height is whatever itemHeight held when this
            // holder was created.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));
            return new ImageViewHolder(imageView);
        }

        @Override
        public final int getItemCount() {
            // This count makes the list effectively endless without copying any images.
            return Integer.MAX_VALUE;
        }
    }

    private final class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageViewHolder(View view) {
            super(view);
        }
    }

    private final class SmoothLinearLayoutManager extends LinearLayoutManager {
        private SmoothLinearLayoutManager(Context context) {
            // Horizontal, not reversed.
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public final PointF computeScrollVectorForPosition(int targetPosition) {
                    return super.computeScrollVectorForPosition(targetPosition);
                }

                // slow, constant scroll speed
                @Override
                protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: at density 2 this is 10 ms per pixel, which is 20 ms
                    // per dp or about 50 dp per second on any screen density.
                    return 20.0f / displayMetrics.density;
                }
            };
            scroller.setTargetPosition(position);
            this.startSmoothScroll(scroller);
        }
    }
}
