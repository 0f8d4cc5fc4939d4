/*
 * Builds one horizontal list of background choices as Cell records and turns a tap into a call on
 * FreeBackgroundPresenter. FreeItemEditor holds the photo being edited and the background's name.
 * onViewCreated builds the cells, attaches CellAdapter and then points the editor at a photo, and
 * onDestroyView takes the editor out of its mode again. mSelected is an index into mCells that
 * drives the adapter's highlight, so every rebuild of mCells must be followed by an adapter
 * refresh. Custom photos come back through onActivityResult, and the store opens as a separate
 * full-screen fragment.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.GradientModel;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.freeview.BackgroundView;
import com.jalralin.collagemaker.photoproc.drawable.DrawableFactory;
import com.jalralin.collagemaker.photoproc.freeitem.FreeBitmapUtils;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemEditor;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.presenter.free.FreeBackgroundPresenter;
import com.jalralin.collagemaker.store.BackgroundStoreFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The background list of the free editor: White, Blur (tapped again: the blur level page), a
 * custom photo, colours, gradients, the basic patterns, the downloaded store packs and the store.
 * Back closes the panel with the background shown.
 */
public class FreeBgListFragment extends FreeBaseFragment implements BackgroundView {
    private static final String TAG = "FreeBgListFragment";
    /**
     * Request code matched in onActivityResult for the photo picker that the Custom cell starts.
     */
    private static final int REQUEST_CUSTOM = 21;
    /**
     * The twelve preset colour cells, placed in this order after the three fixed cells.
     */
    private static final int[] COLORS = {Color.BLACK, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63,
            0xFF795548};

    /**
     * Cell kinds; apply and cellDrawable switch on them.
     */
    private static final int KIND_WHITE = 0;
    private static final int KIND_BLUR = 1;
    private static final int KIND_CUSTOM = 2;
    private static final int KIND_COLOR = 3;
    private static final int KIND_GRADIENT = 4;
    private static final int KIND_IMAGE = 5;
    private static final int KIND_STORE = 6;

    private RecyclerView mRecyclerView;
    private final List<Cell> mCells = new ArrayList<>();
    /**
     * Index into mCells of the applied choice, or -1 when nothing has been applied on this page;
     * in that case every cell is drawn at full opacity.
     */
    private int mSelected = -1;

    /**
     * One list entry. kind picks the action, and position indexes the cell's source (COLORS, the
     * gradient catalogue or its image pack), with -1 for the fixed cells. color is drawn when
     * there is no gradient or image, and uri is set only for image cells. label is the text shown,
     * and id is handed to the editor as the background name for gradient and image cells.
     */
    private static final class Cell {
        final int kind;
        final int position;
        final int color;
        final Uri uri;
        final String label;
        final String id;

        Cell(int kind, int position, int color, Uri uri, String label, String id) {
            this.kind = kind;
            this.position = position;
            this.color = color;
            this.uri = uri;
            this.label = label;
            this.id = id;
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return new FreeBackgroundPresenter((ImageFreeActivity) getActivity(), null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_free_bg_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.free_bg_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        buildCells();
        mRecyclerView.setAdapter(new CellAdapter());
        startEditing();
    }

    /**
     * The editor works on the selected photo (or the first) and keeps the background it had, for
     * Back.
     */
    private void startEditing() {
        FreeItemEditor editor = FreeItemManager.getInstance().getFreeItemEditor();
        GraphicItem selected = GraphicsItemHelper2.getSelectedItem();
        // A selected item that is not a FreeItem counts as no selection, so the first free item is
        // used instead.
        FreeItem source = selected instanceof FreeItem ? (FreeItem) selected : null;
        if (source == null && !GraphicsItemHelper2.getFreeItems().isEmpty()) {
            source = (FreeItem) GraphicsItemHelper2.getFreeItems().get(0);
        }
        if (source != null) {
            editor.setMode(FreeItemEditor.MODE_BACKGROUND);
            editor.setFreeItem(source);
        } else {
            // With no free items at all, the editor gets MODE_EMPTY instead of a photo.
            editor.setMode(FreeItemEditor.MODE_EMPTY);
        }
        ((FreeBackgroundPresenter) mPresenter).loadStoreItemState();
    }

    @Override
    public void onDestroyView() {
        FreeItemEditor editor = FreeItemManager.getInstance().getFreeItemEditor();
        // The editor is put back to MODE_NONE only if it is still active when the list's view goes
        // away.
        if (editor.isActive()) {
            editor.setMode(FreeItemEditor.MODE_NONE);
        }
        super.onDestroyView();
    }

    private void buildCells() {
        // Rebuilds from scratch, so a second call, such as the one in selectBackgroundById, gives
        // the same order with any newly downloaded packs included.
        mCells.clear();
        // The store's packs may have been downloaded since the last list.
        BackgroundCatalog.reload();
        // The fixed cells come first, so White is index 0, Blur is 1 and Custom is 2;
        // onActivityResult relies on Custom being index 2.
        mCells.add(new Cell(KIND_WHITE, -1, Color.WHITE, null, getString(R.string.free_white), "White"));
        mCells.add(new Cell(KIND_BLUR, -1, Color.GRAY, null, getString(R.string.free_blur), "Blur"));
        mCells.add(new Cell(KIND_CUSTOM, -1, Color.DKGRAY, null, getString(R.string.free_custom), "Custom"));
        // Colour cells take indexes 3 to 14, and each one's position is its index into COLORS.
        for (int i = 0; i < COLORS.length; i++) {
            mCells.add(new Cell(KIND_COLOR, i, COLORS[i], null, null, "Color"));
        }
        // Gradients are counted by asking the catalogue until it returns null; for example, three
        // gradients give positions 0, 1 and 2, and the loop stops at 3.
        for (int i = 0; BackgroundCatalog.getGradient(i) != null; i++) {
            mCells.add(new Cell(KIND_GRADIENT, i, 0, null, null, BackgroundCatalog.GRADIENT_KEY));
        }
        addImages(BackgroundCatalog.BASIC_PATTERN_KEY);
        // Each store pack with an id adds its images after the basic patterns; other catalogue
        // items are skipped here.
        for (com.jalralin.collagemaker.model.background.BackgroundItem item : BackgroundCatalog.getItems()) {
            if (item.isStoreItem && item.id != null) {
                addImages(item.id);
            }
        }
        // The store cell is always the last one.
        mCells.add(new Cell(KIND_STORE, -1, 0xFF303030, null, getString(R.string.free_store), "Store"));
    }

    /**
     * Adds one image cell per pack entry that has a URI and keeps the entry's index in the pack as
     * the cell position, so an entry without a URI leaves a gap in the positions (for example 0,
     * 2, 3). A null pack list adds nothing.
     */
    private void addImages(String key) {
        List<com.jalralin.collagemaker.model.background.BackgroundItem> images = BackgroundCatalog.getItems(key);
        if (images == null) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            Uri uri = images.get(i).getUri();
            if (uri != null) {
                mCells.add(new Cell(KIND_IMAGE, i, 0, uri, null, key));
            }
        }
    }

    /**
     * Applies the first image of a background pack (a downloaded store pack, or the built-in
     * pattern pack) by its id.
     */
    public void selectBackgroundById(String id) {
        // Does nothing before the view exists, since the list and its adapter are made in
        // onViewCreated.
        if (id == null || mRecyclerView == null) {
            return;
        }
        // The pack may have been downloaded after the list was built, so the cells are rebuilt and
        // the adapter is told before the search.
        buildCells();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // The pack's first image is the first match, because addImages adds a pack's images in
        // order.
        for (int i = 0; i < mCells.size(); i++) {
            Cell cell = mCells.get(i);
            if (cell.kind == KIND_IMAGE && id.equals(cell.id)) {
                apply(i);
                mRecyclerView.scrollToPosition(i);
                return;
            }
        }
        // A pack with no image cells is only logged, and the current background stays.
        LogUtils.log(TAG, "selectBackgroundById: no images for " + id);
    }

    private void apply(int index) {
        Cell cell = mCells.get(index);
        FreeBackgroundPresenter presenter = (FreeBackgroundPresenter) mPresenter;
        FreeItemEditor editor = FreeItemManager.getInstance().getFreeItemEditor();
        switch (cell.kind) {
            case KIND_WHITE:
                presenter.applyWhiteBackground();
                break;
            case KIND_BLUR:
                // Blur needs two taps to reach its level page: the first applies blur and selects
                // the cell, and a tap on the already selected cell opens FreeBackgroundFragment.
                if (mSelected == index) {
                    openPage(FreeBackgroundFragment.class, null, false, true);
                } else {
                    presenter.applyBlurBackground();
                }
                break;
            case KIND_CUSTOM:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(intent, REQUEST_CUSTOM);
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, "no photo picker", e);
                }
                // Returns without changing mSelected; the Custom cell is selected only when a
                // photo comes back in onActivityResult. If no activity can handle the intent, the
                // error is logged and nothing changes.
                return;
            case KIND_COLOR:
                // The background name is set on the editor before the presenter call, as for the
                // gradient and image cells.
                editor.setBackgroundName("Color");
                presenter.pickBackgroundColor(cell.color);
                break;
            case KIND_GRADIENT:
                editor.setBackgroundName(cell.id);
                presenter.applyDrawableBackground(cell.position);
                break;
            case KIND_IMAGE:
                editor.setBackgroundName(cell.id);
                presenter.setImageBackground(cell.position, cell.uri);
                break;
            case KIND_STORE:
                // Opens the store in its own container and on the back stack, so Back returns to
                // this list; the selection is left as it was.
                mActivity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                        .replace(R.id.full_screen_fragment_for_store, new BackgroundStoreFragment(),
                                BackgroundStoreFragment.class.getName())
                        .addToBackStack(null).commitAllowingStateLoss();
                return;
            default:
                return;
        }
        // Only applied choices reach this point; the index is stored before refreshPanel and the
        // redraw, so the highlight moves to the new cell.
        mSelected = index;
        presenter.refreshPanel();
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data URI, leaves everything as it was.
        if (requestCode == REQUEST_CUSTOM && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null) {
            // As with catalogue images, the name is set first; -1 is passed as the position
            // because the photo belongs to no pack.
            FreeItemManager.getInstance().getFreeItemEditor().setBackgroundName("Custom");
            ((FreeBackgroundPresenter) mPresenter).setImageBackground(-1, data.getData());
            ((FreeBackgroundPresenter) mPresenter).refreshPanel();
            // Index 2 is the Custom cell, fixed by the order in buildCells.
            mSelected = 2;
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private final class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a plain TextView, 52dp square with 4dp margins, so its background
            // drawable is the whole preview.
            TextView view = new TextView(parent.getContext());
            int size = DimensionUtils.dpToPx(parent.getContext(), 52);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            int margin = DimensionUtils.dpToPx(parent.getContext(), 4);
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Cell cell = mCells.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(cell.label);
            // Black text on the white cell, white text on all the others.
            view.setTextColor(cell.color == Color.WHITE ? Color.BLACK : Color.WHITE);
            view.setBackground(cellDrawable(cell));
            // Once something is selected, the other cells are dimmed to 0.75; with nothing
            // selected, every cell shows at full opacity.
            view.setAlpha(position == mSelected || mSelected < 0 ? 1f : 0.75f);
            view.setSelected(position == mSelected);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than at bind time, since
                    // the list can be rebuilt in between; NO_POSITION means the adapter cannot
                    // place this cell right now, and the click is then ignored.
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        apply(index);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCells.size();
        }
    }

    /**
     * Gradient cells draw the catalogue gradient, and image cells draw a bitmap decoded at 52dp
     * from their URI. When either lookup fails, and for all other kinds, the cell's colour is
     * drawn, which for gradient and image cells is 0, fully transparent.
     */
    private Drawable cellDrawable(Cell cell) {
        if (cell.kind == KIND_GRADIENT) {
            GradientModel model = BackgroundCatalog.getGradient(cell.position);
            if (model != null) {
                return DrawableFactory.createGradient(model.getOrientation(), model.getColors());
            }
        } else if (cell.kind == KIND_IMAGE && cell.uri != null) {
            int size = DimensionUtils.dpToPx(mContext, 52);
            android.graphics.Bitmap bitmap = FreeBitmapUtils.decodeBitmap(cell.uri.toString(), size,
                    new BitmapFactory.Options(), false);
            if (bitmap != null) {
                return new BitmapDrawable(getResources(), bitmap);
            }
        }
        return new ColorDrawable(cell.color);
    }
}
