/*
 * Shows the image files of one downloaded store pack in a grid and adds a tapped image to the
 * canvas through the base class's addSticker. The pack is looked up by the package label from the
 * fragment arguments; its itemPerRow sets the number of columns and its folder supplies the
 * images. The locked flag is read once when the view is built and copied into every sticker model,
 * so for a user without the subscription, addSticker opens the subscribe page instead of adding
 * the sticker.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalralin.baseutils.utils.ItemClickListener;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.adapter.StickerAdapter;
import com.jalralin.collagemaker.model.stickermodel.BaseStickerModel;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreStickerItem;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page of one downloaded store pack: the pack's images (its folder, hidden files left out)
 * in name order. A pack whose billing flag is still set is locked.
 */
public class CloudStickerPanel extends StickerPanelBase {
    /**
     * Column count used when the pack is not found or has no positive itemPerRow.
     */
    private static final int DEFAULT_SPAN_COUNT = 4;

    /**
     * Uri strings of the pack's images, rebuilt each time the view is created; the adapter and
     * getStickerModel index this same list.
     */
    private final List<String> stickerPaths = new ArrayList<>();
    private boolean locked;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_general_sticker_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String packageName = getPackageLabel();
        int spanCount = DEFAULT_SPAN_COUNT;
        StoreStickerItem storeItem = findStoreItem(packageName);
        if (storeItem != null) {
            if (storeItem.itemPerRow > 0) {
                spanCount = storeItem.itemPerRow;
            }
        }
        // The pack's billing flag is set while the pack still needs to be unlocked
        locked = !TextUtils.isEmpty(packageName) && BillingPrefs.getBooleanPref(mContext, packageName);
        stickerPaths.clear();
        stickerPaths.addAll(listStickers(storeItem));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount));
        // Because the adapter and getStickerModel share stickerPaths, a tapped grid position maps
        // straight to its file.
        recyclerView.setAdapter(new StickerAdapter(mContext, stickerPaths, spanCount));
        new ItemClickListener(recyclerView) {
            @Override
            public final void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                BaseStickerModel model = getStickerModel(position);
                if (model != null) {
                    addSticker(model.getUri(), model.isLocked());
                }
            }
        };
    }

    /**
     * Returns the first sticker item whose packageName equals the label, or null when the label is
     * empty or no item matches.
     */
    private static StoreStickerItem findStoreItem(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        for (StoreStickerItem item : StoreManager.getInstance().getStickerItems()) {
            if (packageName.equals(item.packageName)) {
                return item;
            }
        }
        return null;
    }

    private List<String> listStickers(StoreStickerItem storeItem) {
        List<String> paths = new ArrayList<>();
        // A pack that was not found gives an empty grid.
        if (storeItem == null) {
            return paths;
        }
        File dir = new File(StoreManager.getPackageDir(storeItem));
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // Lowercased so the extension check also accepts names such as "A.PNG".
                String name = file.getName().toLowerCase();
                if (file.isFile() && !name.startsWith(".")
                        && (name.endsWith(".png") || name.endsWith(".webp") || name.endsWith(".jpg"))) {
                    // Stored as file Uri strings so getStickerModel can parse them straight back
                    // into Uris.
                    paths.add(Uri.fromFile(file).toString());
                }
            }
        }
        return paths;
    }

    @Override
    protected BaseStickerModel getStickerModel(int position) {
        // Out-of-range positions give null, and the click handler skips a null model.
        return position >= 0 && position < stickerPaths.size()
                ? new BaseStickerModel(Uri.parse(stickerPaths.get(position)), locked) : null;
    }

    @Override
    protected String getStickerTag(int position) {
        // Uses the package label, so stickers at the same position in different packs get
        // different tags.
        return getPackageLabel() + "_" + position;
    }

    @Override
    protected String getPanelName() {
        return "CloudStickerPanel";
    }
}
