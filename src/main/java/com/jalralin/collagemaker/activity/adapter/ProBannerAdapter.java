/*
 * Lists seven fixed promotional rows: a header at position 0, then six feature banners, each with
 * a title and a banner image. Two of the banners also get a scrolling strip of sample images.
 * Banner sizes come from the screen width minus 30dp, scaled by a fixed height over 668. Each
 * position reports its own view type, so position 0 inflates a different layout from the rest and
 * holders are never shared between positions.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.widget.ScrollRecyclerView;
import com.jalralin.collagemaker.R;

import java.util.Arrays;
import java.util.List;

public final class ProBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sample drawables given to the scrolling strip of the row at position 1.
     */
    private List<Integer> filterImages = Arrays.asList(
            new Integer[]{R.drawable.pro_filter1, R.drawable.pro_filter2,
                    R.drawable.pro_filter3, R.drawable.pro_filter4,
                    R.drawable.pro_filter5, R.drawable.pro_filter6,
                    R.drawable.pro_filter7, R.drawable.pro_filter8,
                    R.drawable.pro_filter9});
    /**
     * Sample drawables given to the scrolling strip of the background row at position 4.
     */
    private List<Integer> bgImages = Arrays.asList(
            new Integer[]{R.drawable.pro_bg1, R.drawable.pro_bg2,
                    R.drawable.pro_bg3, R.drawable.pro_bg4, R.drawable.pro_bg5,
                    R.drawable.pro_bg6, R.drawable.pro_bg7, R.drawable.pro_bg8,
                    R.drawable.pro_bg9});
    /**
     * Worked out once when the adapter is created, so the application context must already be
     * available, and later changes in screen width do not reach this instance.
     */
    private int bannerWidth = DimensionUtils
            .getScreenWidth(CollageMakerApplication.getAppContext())
            - DimensionUtils.dpToPx(CollageMakerApplication.getAppContext(), 30.0F);
    private int padding = DimensionUtils.dpToPx(CollageMakerApplication.getAppContext(),
            20.0F);
    private int bottomSpace = DimensionUtils.dpToPx(
            CollageMakerApplication.getAppContext(), 55.0F);

    @Override
    public final int getItemViewType(int position) {
        // Using the position as the type gives each of the seven rows its own type and its own
        // holder pool.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 0 ? R.layout.item_pro_list2
                        : R.layout.item_pro_list, parent, false);
        return new ProBannerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewGroup.MarginLayoutParams itemLayout = (ViewGroup.MarginLayoutParams) viewHolder.itemView
                .getLayoutParams();
        // Reset on every bind, so only the branch for the last row below sets a margin again.
        itemLayout.bottomMargin = 0;
        // Position 0 is the header and gets no banner setup. Positions 1 to 6 map to cases 0 to 5.
        if (i > 0) {
            ProBannerViewHolder holder = (ProBannerViewHolder) viewHolder;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.banner.getLayoutParams();
            switch (i - 1) {
                case 0:
                    holder.title.setText(R.string.pro_item_title_filter);
                    holder.banner.setImageResource(R.drawable.banner_pro_filter);
                    layoutParams.width = bannerWidth;
                    // Multiplying before dividing keeps the integer math precise. For a 990 px
                    // banner, 990 * 306 / 668 gives 453 px of height.
                    layoutParams.height = bannerWidth * 306 / 668;
                    // The strip item size is 240/668 of the banner width, minus padding on both
                    // sides. For a 990 px banner with 20dp at 60 px: 990 * 240 / 668 = 355, and
                    // 355 - 120 = 235 px.
                    holder.scrollList.setImages(bannerWidth * 240 / 668 - 2 * padding,
                            filterImages);
                    break;
                case 1:
                    holder.title.setText(R.string.pro_item_title_sticker);
                    holder.banner.setImageResource(R.drawable.banner_pro_sticker);
                    layoutParams.width = bannerWidth;
                    layoutParams.height = bannerWidth * 334 / 668;
                    break;
                case 2:
                    holder.title.setText(R.string.pro_item_title_font);
                    holder.banner.setImageResource(R.drawable.banner_pro_fonts);
                    layoutParams.width = bannerWidth;
                    layoutParams.height = bannerWidth * 306 / 668;
                    break;
                case 3:
                    holder.title.setText(R.string.pro_item_title_bg);
                    holder.banner.setImageResource(R.drawable.banner_pro_background);
                    layoutParams.width = bannerWidth;
                    layoutParams.height = bannerWidth * 306 / 668;
                    holder.scrollList.setImages(bannerWidth * 240 / 668 - 2 * padding,
                            bgImages);
                    break;
                case 4:
                    holder.title.setText(R.string.pro_item_title_template);
                    holder.banner.setImageResource(R.drawable.banner_pro_templates);
                    layoutParams.width = bannerWidth;
                    layoutParams.height = bannerWidth * 306 / 668;
                    break;
                case 5:
                    holder.banner.setImageResource(R.drawable.banner_remove_ads);
                    holder.title.setText(R.string.pro_desc1);
                    layoutParams.width = bannerWidth;
                    layoutParams.height = bannerWidth * 216 / 668;
                    // Leaves 55dp of space under the last row only.
                    itemLayout.bottomMargin = bottomSpace;
                    break;
            }
        }
    }

    @Override
    public final int getItemCount() {
        return 7;
    }

    private class ProBannerViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView banner;
        ScrollRecyclerView scrollList;
        TextView title;

        private ProBannerViewHolder(View itemView) {
            super(itemView);
            banner = (AppCompatImageView) itemView.findViewById(R.id.iv_banner);
            title = (TextView) itemView.findViewById(R.id.name);
            scrollList = (ScrollRecyclerView) itemView.findViewById(R.id.scrollRecyclerView);
        }
    }
}
