/*
 * Offers a row of aspect-ratio choices, each shown as an icon pair for its normal and selected
 * states. The constructor used decides whether a custom entry or a full entry leads the list. The
 * two constructors that take a ratio preselect the entry whose width over height equals it. A
 * click selects the tapped row and redraws all rows. It calls the listener with the entry's width
 * and height only when that value differs from the ratio held last. Clicks are ignored while the
 * photo grid, or the given activity, is loading.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

public final class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set only by the single-argument constructor. It adds the custom entry, 0:0, at position 0
     * and shows its text label.
     */
    private boolean showCustom = false;
    /**
     * Set only by the constructor that takes an activity. It adds the full entry, 0:1, at position
     * 0.
     */
    private boolean showFull = false;
    private ArrayList<int[]> ratios;
    private final LayoutInflater inflater;
    private int selectedIndex = 0;
    /**
     * Ratio held by the adapter. Each click compares it with the tapped entry's width over height.
     * It starts at 0 in the single-argument constructor.
     */
    private float ratio = 0.0f;
    /**
     * Null unless the three-argument constructor is used; when set, its loading state also blocks
     * clicks.
     */
    private ImageFreeActivity activity;

    private OnRatioSelectedListener listener;

    public final OnRatioSelectedListener getListener() {
        return listener;
    }

    public final void setListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    private Context context;

    public RatioAdapter(Context context) {
        this.context = context;
        showCustom = true;
        inflater = LayoutInflater.from(context);
        // selectedIndex stays 0, so the custom entry starts out selected.
        ratios = createRatioList();
    }

    public RatioAdapter(Context context, float ratio) {
        this.context = context;
        showCustom = false;
        this.ratio = ratio;
        inflater = LayoutInflater.from(context);
        ratios = createRatioList();
        // showFull is false here, so entry 0 is 1:1, and a ratio of 0.8f matches 4:5 at index 1.
        selectedIndex = findRatioIndex(ratio);
    }

    public RatioAdapter(Context context, float ratio, ImageFreeActivity activity) {
        this.context = context;
        showFull = true;
        this.ratio = ratio;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        ratios = createRatioList();
        // With the full entry first, 0.8f matches 4:5 at index 2, and a ratio of 0 matches the
        // full entry 0:1.
        selectedIndex = findRatioIndex(ratio);
    }

    // Each entry: {normal icon, selected icon, ratio width, ratio height}
    private ArrayList<int[]> createRatioList() {
        ArrayList<int[]> list = new ArrayList<>();
        if (showCustom) {
            list.add(new int[]{R.drawable.ic_icon_custom, R.drawable.ic_icon_custom_selected, 0, 0});
        }
        if (showFull) {
            list.add(new int[]{R.drawable.free_full, R.drawable.free_full_click, 0, 1});
        }
        list.add(new int[]{R.drawable.ratio_1_1, R.drawable.ratio_1_1_click, 1, 1});
        list.add(new int[]{R.drawable.ratio_4_5, R.drawable.ratio_4_5_click, 4, 5});
        list.add(new int[]{R.drawable.ratio_5_4, R.drawable.ratio_5_4_click, 5, 4});
        list.add(new int[]{R.drawable.ratio_3_4, R.drawable.ratio_3_4_click, 3, 4});
        list.add(new int[]{R.drawable.ratio_4_3, R.drawable.ratio_4_3_click, 4, 3});
        list.add(new int[]{R.drawable.ratio_2_3, R.drawable.ratio_2_3_click, 2, 3});
        list.add(new int[]{R.drawable.ratio_3_2, R.drawable.ratio_3_2_click, 3, 2});
        list.add(new int[]{R.drawable.ratio_9_16, R.drawable.ratio_9_16_click, 9, 16});
        list.add(new int[]{R.drawable.ratio_16_9, R.drawable.ratio_16_9_click, 16, 9});
        list.add(new int[]{R.drawable.ratio_1_2, R.drawable.ratio_1_2_click, 1, 2});
        list.add(new int[]{R.drawable.ratio_fb, R.drawable.ratio_fb_click, 27, 10});
        list.add(new int[]{R.drawable.ratio_twitter, R.drawable.ratio_twitter_click, 2, 1});
        return list;
    }

    /**
     * Returns the first entry whose width over height equals ratio exactly. A 0:0 entry yields NaN
     * and never matches. With no match, the loop runs out and returns ratios.size(), which equals
     * no row, so nothing is shown selected.
     */
    private int findRatioIndex(float ratio) {
        int index = 0;
        for (int[] ratioArray : ratios) {
            if (ratio == (float)ratioArray[2] / (float)ratioArray[3]) {
                break;
            }
            index++;
        }

        return index;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_ratio_templates_item,
                parent,
                false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With activity null, only the grid manager's loading flag is checked.
                if (!(PhotoGridManager.getInstance(context).isLoading() || activity != null && activity.isLoading())) {
                    // onBindViewHolder sets this tag to the holder, so a click works only on a
                    // view that has been bound.
                    RatioViewHolder holder = (RatioViewHolder)view.getTag();
                    selectedIndex = holder.getLayoutPosition();
                    // Redraws every row, so the old selection loses its selected icon and the new
                    // one gains it.
                    notifyDataSetChanged();
                    int[] ratioArray = ratios.get(selectedIndex);
                    // The listener is told only when the ratio changes. Float.compare treats the
                    // custom entry's NaN as equal to itself, so it notifies once.
                    if (getListener() != null &&
                        Float.compare(ratio, (float)ratioArray[2] / (float)ratioArray[3]) != 0) {
                        // Example: in the single-argument adapter, ratio starts at 0, so tapping
                        // 1:1 stores 1.0 and reports (1, 1). Tapping 1:1 again reports nothing.
                        ratio = (float)ratioArray[2] / (float)ratioArray[3];
                        getListener().onRatioChanged(ratioArray[2], ratioArray[3]);
                    }
                } else {
                    LogUtils.log("CollageTemplatesAdapter", "Click when isLoading");
                }
            }
        });

        return new RatioViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int[] ratioArray = ratios.get(i);
        RatioViewHolder holder = (RatioViewHolder)viewHolder;
        holder.image.setTag(ratioArray);
        holder.image.setImageResource(selectedIndex == i ?
                ratioArray[1] : ratioArray[0]);
        // Only the custom entry at position 0 carries a text label, which turns white when
        // selected.
        if (showCustom && i == 0) {
            ViewUtils.setVisible(holder.customLabel, true);
            ViewUtils.applyTypeface(context, holder.customLabel);
            holder.customLabel.setTextColor(context.getResources().getColor(
                    selectedIndex == i ? R.color.white_color : R.color.crop_custom_text));
        } else {
            ViewUtils.setVisible(holder.customLabel, false);
        }

        // The click listener set in onCreateViewHolder reads the holder back from this tag.
        holder.itemView.setTag(viewHolder);
    }

    @Override
    public final int getItemCount() {
        return this.ratios.size();
    }

    public static interface OnRatioSelectedListener {
        void onRatioChanged(int ratioX, int ratioY);
    }

    public static final class RatioViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView image;
        TextView customLabel;

        public RatioViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.image = (ImageView)itemView.findViewById(R.id.collageTemplateImageView);
            this.customLabel = (TextView)itemView.findViewById(R.id.tv_custom);
        }
    }
}
