/*
 * Shows one tappable sample per text effect and writes the tapped effect to the selected text
 * item, then redraws the canvas. STYLES and LABELS are parallel, with index i giving an effect and
 * its label. mOptions holds the sample views in the same order, so showStyle can highlight the
 * sample whose effect matches. updateTextItem sets that highlight from an item's stored effect.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.photoproc.graphicsitems.DoodleView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

/**
 * Text effect ("snap") page of the text editor: none, shadow, outline or glow, each shown as a
 * sample drawn with that effect.
 */
public class TextSnapPanel extends Fragment {
    /**
     * This order sets the on-screen order of the samples and must stay aligned with LABELS.
     */
    private static final int[] STYLES = {TextItem.SNAP_NONE, TextItem.SNAP_SHADOW, TextItem.SNAP_OUTLINE, TextItem.SNAP_GLOW};
    private static final int[] LABELS = {R.string.text_snap_none, R.string.text_snap_shadow,
            R.string.text_snap_outline, R.string.text_snap_glow};

    /**
     * Filled in onCreateView; its entries stay null until then, and showStyle skips null entries.
     */
    private final TextView[] mOptions = new TextView[STYLES.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = TextColorPanel.createPage(context);
        for (int i = 0; i < STYLES.length; i++) {
            // Copied into a final local so each click listener captures the effect of its own
            // iteration.
            final int style = STYLES[i];
            TextView option = new TextView(context);
            option.setText(LABELS[i]);
            option.setTextSize(20);
            option.setTextColor(Color.WHITE);
            option.setGravity(Gravity.CENTER);
            // One size unit for every preview. If dp returns 6, the shadow is offset 6,6 with
            // radius 6, the outline is a red halo of radius 6 and the glow is a blue halo of
            // radius 24; SNAP_NONE gets no shadow layer.
            float size = TextColorPanel.dp(context, 2);
            if (style == TextItem.SNAP_SHADOW) {
                option.setShadowLayer(size, size, size, Color.BLACK);
            } else if (style == TextItem.SNAP_GLOW) {
                option.setShadowLayer(size * 4, 0, 0, Color.rgb(42, 203, 234));
            } else if (style == TextItem.SNAP_OUTLINE) {
                option.setShadowLayer(size, 0, 0, Color.rgb(255, 64, 64));
            }
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextItem item = GraphicsItemHelper2.getSelectedTextItem();
                    // The stored effect changes only when a text is selected, but the highlight
                    // moves either way.
                    if (item != null) {
                        item.setSnapStyle(style);
                        GraphicsItemHelper2.setDirty(true);
                        DoodleView.refreshCanvas();
                    }
                    showStyle(style);
                }
            });
            mOptions[i] = option;
            // Zero height with weight 1 gives each of the four samples an equal share of the
            // page's height.
            root.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1F));
        }
        updateTextItem(GraphicsItemHelper2.getSelectedTextItem());
        return root;
    }

    private void showStyle(int style) {
        // Highlights only the sample whose effect equals style; a value that is not in STYLES
        // leaves every sample unhighlighted.
        for (int i = 0; i < STYLES.length; i++) {
            if (mOptions[i] != null) {
                mOptions[i].setSelected(STYLES[i] == style);
                mOptions[i].setBackgroundColor(STYLES[i] == style ? Color.argb(60, 255, 255, 255) : Color.TRANSPARENT);
            }
        }
    }

    /** Marks the effect of item. */
    public final void updateTextItem(TextItem item) {
        if (item != null) {
            showStyle(item.getSnapStyle());
        }
    }
}
