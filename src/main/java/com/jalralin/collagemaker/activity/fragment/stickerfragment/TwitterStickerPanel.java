/*
 * Lists the PNG files of the emoji asset folder on each view creation, shows them in a five-column
 * grid and adds the tapped one as a sticker. The same stickerPaths list feeds both the adapter and
 * getStickerModel, so grid position n and sticker n are the same file.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalralin.baseutils.utils.ItemClickListener;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.adapter.StickerAdapter;
import com.jalralin.collagemaker.model.stickermodel.BaseStickerModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "EMOJI" page: the emoji images bundled in the assets folder "emoji", in name order.
 */
public class TwitterStickerPanel extends StickerPanelBase {
    static final String EMOJI_ASSET_DIR = "emoji";
    private static final int SPAN_COUNT = 5;

    private final List<String> stickerPaths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_general_sticker_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first, so that a recreated view does not append a second copy of the paths to
        // the list the new adapter gets.
        stickerPaths.clear();
        stickerPaths.addAll(listEmojis());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, SPAN_COUNT));
        recyclerView.setAdapter(new StickerAdapter(mContext, stickerPaths, SPAN_COUNT));
        new ItemClickListener(recyclerView) {
            @Override
            public final void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                BaseStickerModel model = getStickerModel(position);
                // Positions outside the list give null, and the tap is then ignored.
                if (model != null) {
                    addSticker(model.getUri(), model.isLocked());
                }
            }
        };
    }

    private List<String> listEmojis() {
        List<String> paths = new ArrayList<>();
        try {
            String[] names = mContext.getAssets().list(EMOJI_ASSET_DIR);
            if (names != null) {
                // Names are sorted by character code, so "10.png" comes before "2.png"; the grid
                // follows file names exactly as spelled.
                Arrays.sort(names);
                for (String name : names) {
                    // The match ignores case, so "A.PNG" is kept as well as "a.png"; other files
                    // in the folder are left out.
                    if (name.toLowerCase().endsWith(".png")) {
                        paths.add("file:///android_asset/" + EMOJI_ASSET_DIR + "/" + name);
                    }
                }
            }
        } catch (IOException e) {
            // A failed listing leaves the list empty, so the grid shows no cells.
            LogUtils.error("TwitterStickerPanel", "emoji list failed", e);
        }
        return paths;
    }

    @Override
    protected BaseStickerModel getStickerModel(int position) {
        return position >= 0 && position < stickerPaths.size()
                ? new BaseStickerModel(Uri.parse(stickerPaths.get(position))) : null;
    }

    @Override
    protected String getStickerTag(int position) {
        // Tags follow the position, for example "Emoji_3" for the fourth cell, so adding or
        // renaming a file ahead of it shifts them.
        return "Emoji_" + position;
    }

    @Override
    protected String getPanelName() {
        return "TwitterStickerPanel";
    }
}
