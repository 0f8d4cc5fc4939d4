package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.photoproc.graphicsitems.DoodleView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

/**
 * Text background page of the text editor: no box, or a rounded box in a palette colour, and the
 * box's opacity.
 */
public class TextBackgroundPanel extends Fragment {
    private SeekBar mOpacityBar;
    private TextColorPanel.SwatchAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = TextColorPanel.createPage(context);
        mOpacityBar = TextColorPanel.addSlider(context, root, getString(R.string.text_opacity));
        mAdapter = new TextColorPanel.SwatchAdapter(TextColorPanel.PALETTE, true);
        GridView grid = TextColorPanel.addSwatchGrid(context, root, mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int color = mAdapter.getColor(position);
                TextItem item = GraphicsItemHelper2.getSelectedTextItem();
                if (item != null) {
                    item.setBackgroundColor(color);
                    GraphicsItemHelper2.setDirty(true);
                    DoodleView.refreshCanvas();
                }
                mAdapter.setSelectedColor(color);
            }
        });
        mOpacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextItem item = GraphicsItemHelper2.getSelectedTextItem();
                if (fromUser && item != null) {
                    item.setBackgroundAlpha(progress * 255 / 100);
                    DoodleView.refreshCanvas();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateTextItem(GraphicsItemHelper2.getSelectedTextItem());
        return root;
    }

    /** Shows the background colour and opacity of item. */
    public final void updateTextItem(TextItem item) {
        if (mAdapter == null || item == null) {
            return;
        }
        mAdapter.setSelectedColor(item.getBackgroundColor());
        mOpacityBar.setProgress(item.getBackgroundAlpha() * 100 / 255);
    }
}
