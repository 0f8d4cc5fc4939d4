/*
 * Holds the code shared by the sticker picker's pages: fragment setup, the static tables that
 * describe each page, and the step that puts a tapped image on the canvas. The five static lists
 * are parallel. newInstance builds page i from the class name at index i and stores the page's
 * position, mode and label in its arguments, which the per-page getters read back. addSticker
 * checks the lock, sizes a StickerItem or BodyItem to the canvas and loads the image into it, then
 * adds and selects the item and reports to the hosting picker through onStickerApplied.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.model.stickermodel.BaseStickerModel;
import com.jalralin.collagemaker.model.stickermodel.RecentStickerManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.BodyItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.StickerItem;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sticker picker (StickerFragment, TattooFragment) and of its pages (emoji, store
 * packs, tattoo sets). The picker's pages are described by five parallel static lists, index i
 * describing page i; StickerPagerAdapter reads them through the static getters. A page adds a
 * tapped sticker to the canvas with addSticker: a StickerItem in sticker mode, a BodyItem in
 * tattoo mode.
 */
public abstract class StickerPanelBase extends Fragment implements AdapterView.OnItemClickListener {

    /** Page mode: stickers become StickerItems. */
    public static final int MODE_STICKER = 1;
    /** Page mode: stickers become tattoo BodyItems. */
    public static final int MODE_TATTOO = 2;

    /** Width of a new sticker as a fraction of the canvas width. */
    public static final float DEFAULT_STICKER_SCALE = 0.3F;
    /** Width of a new tattoo as a fraction of the canvas width. */
    public static final float DEFAULT_TATTOO_SCALE = 0.5F;

    /**
     * Argument keys written by newInstance and read back by getPanelPosition, getPanelMode and
     * getPackageLabel.
     */
    static final String KEY_POSITION = "Key.Sticker.Panel.Position";
    static final String KEY_MODE = "Key.Sticker.Panel.Mode";
    static final String KEY_LABEL = "Key.Sticker.Panel.Label";

    /**
     * The five lists must keep the same length and the same page order, since every getter indexes
     * them with one position; for an out-of-range position the getters return null, 0 or false
     * instead of throwing.
     */
    protected static final List<Integer> sStickerPanelIcon = new ArrayList<>();
    protected static final List<String> sStickerPanelClass = new ArrayList<>();
    protected static final List<String> sStickerPanelLabel = new ArrayList<>();
    protected static final List<Boolean> sStickerPanelNew = new ArrayList<>();
    protected static final List<Boolean> sStickerPanelPro = new ArrayList<>();

    protected Context mContext;
    /**
     * Set in onAttach; addSticker does nothing while this is null.
     */
    protected AppCompatActivity mActivity;
    /**
     * The canvas view found in the activity, or null when the activity has none or resetPanelState
     * has run. While it is null, addSticker sizes from PhotoGridManager's rectangle alone and
     * skips the redraw.
     */
    protected ItemView mItemView;

    private Unbinder mUnbinder;

    /** Layout of this fragment. */
    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroyView can release the views bound here.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up once the fragment's view exists; a view with that id that is not an ItemView
        // counts as absent.
        View itemView = mActivity == null ? null : mActivity.findViewById(R.id.item_view);
        mItemView = itemView instanceof ItemView ? (ItemView) itemView : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            // Unbinding drops the bound view fields along with the destroyed view; clearing the
            // field keeps a second onDestroyView from unbinding twice.
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    // ---- the page lists ----

    /**
     * Creates page position of the picker: the page class named by type gets its position, label
     * and mode as arguments.
     */
    public static Fragment newInstance(int position, String type, int mode) {
        StickerPanelBase panel;
        // Any other type name, null included, yields a TwitterStickerPanel.
        if ("GeneralStickerPanel".equals(type)) {
            panel = new GeneralStickerPanel();
        } else if ("BodyAbsStickerPanel".equals(type)) {
            panel = new BodyAbsStickerPanel();
        } else if ("CloudStickerPanel".equals(type)) {
            panel = new CloudStickerPanel();
        } else {
            panel = new TwitterStickerPanel();
        }
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putInt(KEY_MODE, mode);
        // The label is copied into the arguments when the page is created, so the page keeps it
        // even if the static lists change later.
        args.putString(KEY_LABEL, getStoreId(position));
        panel.setArguments(args);
        return panel;
    }

    /** The page class name of page position. */
    public static String getPanelType(int position) {
        return position >= 0 && position < sStickerPanelClass.size() ? sStickerPanelClass.get(position) : null;
    }

    public static int getPanelCount() {
        return sStickerPanelClass.size();
    }

    public static int getTabIconRes(int position) {
        return position >= 0 && position < sStickerPanelIcon.size() ? sStickerPanelIcon.get(position) : 0;
    }

    /** The label of page position: "EMOJI", a tattoo set name or a store package name. */
    public static String getStoreId(int position) {
        return position >= 0 && position < sStickerPanelLabel.size() ? sStickerPanelLabel.get(position) : null;
    }

    /** The "new" mark of page position. */
    public static boolean isTabMarked(int position) {
        return position >= 0 && position < sStickerPanelNew.size() && sStickerPanelNew.get(position);
    }

    /** The pro badge of page position. */
    public static boolean isTabHighlighted(int position) {
        return position >= 0 && position < sStickerPanelPro.size() && sStickerPanelPro.get(position);
    }

    protected String getPanelLabel(int position) {
        String label = getStoreId(position);
        // Falls back to "Unknown" so the analytics label in onStickerApplied is never null.
        return label == null ? "Unknown" : label;
    }

    // ---- per page ----

    protected final int getPanelPosition() {
        // With no arguments the page acts as position 0 in sticker mode.
        return getArguments() != null ? getArguments().getInt(KEY_POSITION, 0) : 0;
    }

    protected final int getPanelMode() {
        return getArguments() != null ? getArguments().getInt(KEY_MODE, MODE_STICKER) : MODE_STICKER;
    }

    /** The package name (or label) this page shows. */
    protected final String getPackageLabel() {
        return getArguments() != null ? getArguments().getString(KEY_LABEL) : null;
    }

    protected String getStickerTag(int position) {
        // Default tag is the panel name plus the position, for example "GeneralStickerPanel_3".
        return getPanelName() + "_" + position;
    }

    protected BaseStickerModel getStickerModel(int position) {
        // The base class has no stickers; pages override this to map grid positions to models.
        return null;
    }

    protected String getPanelName() {
        return getFragmentName();
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    /** Key of the pref that holds the history of page position. */
    protected String getHistoryKey(int position) {
        // Every position shares this one key unless a subclass overrides it.
        return "RecentSticker";
    }

    /** History entry position, or null. */
    protected BaseStickerModel getHistoryModel(int position) {
        return null;
    }

    /**
     * A sticker was put on the canvas. Stickers (not tattoos) go to the front of the recent list.
     */
    protected void onStickerApplied(String label, Uri uri, float scale) {
        if (!(this instanceof TattooFragment)) {
            // Images picked in the tattoo picker stay out of the recent list; every applied image
            // is logged.
            RecentStickerManager.addRecentSticker(uri);
        }
        EventLogger2.logFeature(mContext, "ImageEdit", "StickerApplied", label);
    }

    /** Forgets the item view; the picker is closing. */
    protected void resetPanelState() {
        mItemView = null;
    }

    /** A tap on the history grid adds that sticker again. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions with no model or no uri are ignored.
        BaseStickerModel model = getHistoryModel(position);
        if (model != null && model.getUri() != null) {
            addSticker(model.getUri(), model.isLocked());
        }
    }

    /**
     * Puts the sticker at uri on the canvas, centred and selected. A sticker of a locked set is
     * not added for a user without the pro subscription: the subscribe page opens instead.
     */
    protected void addSticker(Uri uri, boolean locked) {
        if (uri == null || mActivity == null) {
            return;
        }
        // The lock is checked before any sizing, so a locked sticker never reaches the canvas for
        // a user without the subscription.
        if (locked && !BillingPrefs.isSubscribePro(mContext)) {
            LogUtils.log("BaseStickerPanel", "locked sticker: " + uri);
            showProPage();
            return;
        }
        // A copy, so filling in the fallback size never changes the rectangle PhotoGridManager
        // returned. When the grid rectangle is empty, the item view's size is used instead; if
        // that is empty too, nothing is added.
        Rect canvas = new Rect(PhotoGridManager.getRect());
        if (canvas.isEmpty() && mItemView != null) {
            canvas.set(0, 0, mItemView.getWidth(), mItemView.getHeight());
        }
        if (canvas.isEmpty()) {
            LogUtils.log("BaseStickerPanel", "addSticker: canvas has no size");
            return;
        }
        boolean tattoo = getPanelMode() == MODE_TATTOO;
        GraphicItem item;
        float scale;
        if (tattoo) {
            BodyItem bodyItem = new BodyItem();
            // The canvas size is set on the item before loadSticker receives the scale; both
            // branches keep this order.
            bodyItem.setWidth(canvas.width());
            bodyItem.setHeight(canvas.height());
            scale = DEFAULT_TATTOO_SCALE;
            // A failed load shows a toast and adds nothing.
            if (!bodyItem.loadSticker(uri, scale)) {
                Toast.makeText(mContext, R.string.sticker_load_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            bodyItem.initSticker();
            item = bodyItem;
        } else {
            StickerItem stickerItem = new StickerItem();
            stickerItem.setWidth(canvas.width());
            stickerItem.setHeight(canvas.height());
            scale = DEFAULT_STICKER_SCALE;
            if (!stickerItem.loadSticker(uri, scale)) {
                Toast.makeText(mContext, R.string.sticker_load_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            stickerItem.initSticker();
            item = stickerItem;
        }
        // Added, marked changed and selected, so the new item is ready to move and scale; the item
        // view is then redrawn.
        GraphicsItemHelper2.addGraphicItem(item);
        GraphicsItemHelper2.setDirty(true);
        GraphicsItemHelper.getInstance().selectItem(item);
        if (mItemView != null) {
            mItemView.invalidate();
        }

        Fragment parent = getParentFragment();
        // A page nested in a picker reports to that picker, so the picker's own override applies,
        // for example TattooFragment keeping tattoos out of the recent list. A page without such a
        // parent reports to itself. The label always comes from this page's position.
        StickerPanelBase host = parent instanceof StickerPanelBase ? (StickerPanelBase) parent : this;
        host.onStickerApplied(getPanelLabel(getPanelPosition()), uri, scale);
    }

    private void showProPage() {
        Bundle args = new Bundle();
        // Tells the subscribe page which panel sent the user.
        args.putString("PRO_FROM", getPanelName());
        SubscribeProFragment fragment = new SubscribeProFragment();
        fragment.setArguments(args);
        // Uses the full-screen container when the activity's layout has one, and the activity's
        // content root otherwise.
        int container = mActivity.findViewById(R.id.full_screen_fragment_for_pro) != null
                ? R.id.full_screen_fragment_for_pro : android.R.id.content;
        // Added to the back stack so Back closes it; commitAllowingStateLoss does not throw if the
        // activity has already saved its state.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(container, fragment, SubscribeProFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
