package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.widget.ImageBorderView;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.presenter.imageedit.ImageCollagePresenter;
import com.jalralin.collagemaker.share.EventTracker;

/**
 * The layout tab of the collage panel: every layout for the collage's photo count, drawn from its
 * cells. A tap lays the same photos out in that layout and keeps it for the count.
 */
public class LayoutFragment extends BaseImageFragment {
    private static final String TAG = "LayoutFragment";
    private RecyclerView mRecyclerView;
    private LayoutAdapter mAdapter;

    @Override
    protected final String getFragmentName() {
        return TAG;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_layout_layout;
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new ImageCollagePresenter();
    }

    private ImageCollagePresenter presenter() {
        return (ImageCollagePresenter) mPresenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.layout_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new LayoutAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.scrollToPosition(Math.max(0, presenter().getSelectedLayout()));
    }

    /** The photo count may have changed (photos added or removed): lists its layouts again. */
    @Override
    public void refreshLayout() {
        super.refreshLayout();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onLayoutClicked(int position) {
        if (PhotoGridManager.getInstance(mContext).isLoading()) {
            return;
        }
        if (presenter().applyLayout(position)) {
            EventTracker.logEvent(mContext, "ImageEdit", "Collage", "Layout/" + position);
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Draws a layout's cells (0..1 polygons) as light shapes on a dark square. */
    private static Bitmap drawLayout(PointF[][] cells, int size, boolean selected) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 62, 66));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(selected ? Color.rgb(72, 123, 249) : Color.rgb(190, 190, 190));
        float inset = size * 0.04f;
        for (PointF[] cell : cells) {
            if (cell == null || cell.length < 3) {
                continue;
            }
            Path path = new Path();
            float cx = 0;
            float cy = 0;
            for (PointF p : cell) {
                cx += p.x;
                cy += p.y;
            }
            cx = cx / cell.length * size;
            cy = cy / cell.length * size;
            for (int i = 0; i < cell.length; i++) {
                float x = cell[i].x * size;
                float y = cell[i].y * size;
                // shrink towards the cell centre so neighbouring cells show a gap
                x += Math.signum(cx - x) * inset;
                y += Math.signum(cy - y) * inset;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }

    private final class LayoutAdapter extends RecyclerView.Adapter<LayoutHolder> {
        @Override
        public LayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LayoutHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(LayoutHolder holder, final int position) {
            int count = presenter().getPhotoCount();
            boolean selected = position == presenter().getSelectedLayout();
            PointF[][] cells = FrameLayoutUtils.getLayoutPoints(count, position);
            int size = DimensionUtils.dpToPx(mContext, 52);
            holder.image.setImageBitmap(cells != null ? drawLayout(cells, size, selected) : null);
            holder.image.setBorderVisible(selected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLayoutClicked(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPresenter == null ? 0 : FrameLayoutUtils.getLayoutCount(presenter().getPhotoCount());
        }
    }

    private static final class LayoutHolder extends RecyclerView.ViewHolder {
        final ImageBorderView image;

        LayoutHolder(View itemView) {
            super(itemView);
            image = (ImageBorderView) itemView.findViewById(R.id.layout_image);
        }
    }
}
