/*
 * Gathers stateless view helpers for the editor and the store. These include typeface setting,
 * null-tolerant setters that do nothing when the view is missing, and selection of tab and
 * alignment buttons. It also covers a looping loading spinner, locale-aware title capitals, and
 * layout math for the canvas area, item widths, ratio rects and menu margins. Bitmaps for
 * thumbnails and image views are made and freed with BitmapRecycler checking and recycling them.
 */
package com.jalralin.collagemaker.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.collagemaker.R;

import java.util.Locale;

/**
 * Helpers for the app's views.
 */
public final class ViewUtils {
    /** The typeface of titles, labels and buttons. */
    private static final String APP_FONT = "Roboto-Medium.ttf";

    private ViewUtils() {
    }

    /**
     * Sets the app's typeface for titles and buttons.
     */
    public static void applyTypeface(TextView textView, Context context) {
        // The same asset name serves applyTypeface and getTypeface, so titles and text drawn with
        // getTypeface match.
        textView.setTypeface(FontUtils.getTypeface(context, APP_FONT));
    }

    /**
     * The same as applyTypeface(TextView, Context), for callers that pass the context first.
     */
    public static void applyTypeface(Context context, TextView textView) {
        applyTypeface(textView, context);
    }

    public static Typeface getTypeface(Context context) {
        return FontUtils.getTypeface(context, APP_FONT);
    }

    /**
     * Sets the typeface on the view when it is a TextView and, when recursive, on every TextView
     * inside it; bold makes it bold.
     */
    public static void applyFont(Context context, View view, Typeface typeface, boolean recursive, boolean bold) {
        // A TextView is styled and not descended into, even when recursive; a ViewGroup is walked
        // only when recursive is true, and other views are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
        } else if (recursive && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Once the first level is entered, children are always walked recursively.
                applyFont(context, group.getChildAt(i), typeface, true, bold);
            }
        }
    }

    /**
     * Shows (VISIBLE) or hides (GONE) the view; null does nothing.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE is used rather than INVISIBLE, so a hidden view gives up its space in the
            // layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setImageResource(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setViewSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public static View findView(View parent, int id) {
        // Lets chains like setViewSelected(findView(layout, id), …) run harmlessly when the layout
        // is missing.
        return parent == null ? null : parent.findViewById(id);
    }

    public static void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    public static void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * Spins the view (a loading icon) round its centre until stopLoadingAnimation.
     */
    public static void startLoadingAnimation(View view) {
        if (view == null) {
            return;
        }
        // Pivots at 0.5 of the view's own width and height spin it about its centre; linear
        // interpolation keeps the speed even across repeats, at one turn per second.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1000L);
        rotate.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotate);
    }

    public static void stopLoadingAnimation(View view) {
        // Clearing the animation ends the endless rotation and, with no fill-after set, leaves the
        // view unrotated.
        clearAnimation(view);
    }

    /**
     * Selects the tab among the group's children and deselects the others; null deselects all.
     */
    public static void setTabSelected(ViewGroup tabs, View selected) {
        if (tabs == null) {
            return;
        }
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View child = tabs.getChildAt(i);
            // Tabs are compared by identity, so a view that is not among the children deselects
            // every tab.
            child.setSelected(child == selected);
        }
    }

    /**
     * Selects the alignment button (btn_align_left / _middle / _right) for the alignment in the
     * layout that holds them; null selects none.
     */
    public static void setAlignment(View alignLayout, Layout.Alignment alignment) {
        // Each button is looked up separately and skipped if absent; ALIGN_NORMAL maps to the left
        // button and ALIGN_OPPOSITE to the right one.
        setViewSelected(findView(alignLayout, R.id.btn_align_left), alignment == Layout.Alignment.ALIGN_NORMAL);
        setViewSelected(findView(alignLayout, R.id.btn_align_middle), alignment == Layout.Alignment.ALIGN_CENTER);
        setViewSelected(findView(alignLayout, R.id.btn_align_right), alignment == Layout.Alignment.ALIGN_OPPOSITE);
    }

    /**
     * A store title as the store shows it: in capitals of the device's language.
     */
    public static String formatTitle(String title) {
        return title == null ? null : title.toUpperCase(Locale.getDefault());
    }

    /**
     * A store title in capitals of the app's language.
     */
    public static String formatTitle(String title, Context context) {
        if (title == null) {
            return null;
        }
        // A null context or configuration locale falls back to the device default.
        Locale locale = context == null ? null : context.getResources().getConfiguration().locale;
        return title.toUpperCase(locale == null ? Locale.getDefault() : locale);
    }

    /**
     * "#RRGGBB" of a colour (alpha dropped).
     */
    public static String colorToHex(int color) {
        // Masking with 0xFFFFFF drops the alpha and %06X pads to six digits, e.g. 0x800000FF gives
        // "#0000FF".
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    public static String getLocalizedString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * The height taken by the editor's top bar and bottom menu, in px.
     */
    public static int getMenuHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.edit_top_bar_height)
                + context.getResources().getDimensionPixelSize(R.dimen.edit_menu_height);
    }

    /**
     * The area the editor's canvas may fill: the screen less the status bar, top bar and bottom
     * menu, from (0, 0).
     */
    public static Rect getScreenRect(Activity activity) {
        int width = DimensionUtils.getScreenWidth(activity);
        // Example: a 1080×1920 screen with a 72 px status bar, 144 px top bar and 168 px menu
        // gives Rect(0, 0, 1080, 1536); a negative height is clamped to 0.
        int height = DimensionUtils.getScreenHeight(activity) - DimensionUtils.getStatusBarHeight(activity)
                - getMenuHeight(activity);
        return new Rect(0, 0, width, Math.max(0, height));
    }

    /**
     * The width of each of count items: itemWidth px while they fit the screen, else the screen
     * (less the padding at both ends) shared out evenly.
     */
    public static int getItemWidth(Context context, int itemWidth, int padding, int count) {
        if (count <= 0) {
            return itemWidth;
        }
        int available = DimensionUtils.getScreenWidth(context) - 2 * padding;
        // Example: with screen 1080, padding 20 and item 150, five items need 750 ≤ 1040 and keep
        // 150, while eight need 1200 and each gets 1040 / 8 = 130. Integer division can leave up
        // to count − 1 px unused.
        return itemWidth * count <= available ? itemWidth : available / count;
    }

    /**
     * The largest rect of the ratio (width / height) centred in the view, margin px inside its
     * edges, in the view's own coordinates.
     */
    public static Rect calculateRatioRect(View view, float ratio, int margin) {
        int width = Math.max(0, view.getWidth() - 2 * margin);
        int height = Math.max(0, view.getHeight() - 2 * margin);
        // With no usable ratio or an empty inner area, the whole inset area is returned, possibly
        // zero-sized.
        if (ratio <= 0 || width == 0 || height == 0) {
            return new Rect(margin, margin, margin + width, margin + height);
        }
        int rectWidth = width;
        // The rect first takes the full inner width; if the matching height is too tall, it takes
        // the full height instead. Example: an inner area of 1000×600 at ratio 1 gives a height of
        // 1000, which is too tall, so the rect is 600×600.
        int rectHeight = Math.round(width / ratio);
        if (rectHeight > height) {
            rectHeight = height;
            rectWidth = Math.round(height * ratio);
        }
        // Centring uses the whole view size, so the margin holds on both sides of the limiting
        // dimension and is exceeded on the other.
        int left = (view.getWidth() - rectWidth) / 2;
        int top = (view.getHeight() - rectHeight) / 2;
        return new Rect(left, top, left + rectWidth, top + rectHeight);
    }

    /**
     * The frame seek bar's progress (0..20) for a frame scale: scale = progress / 40 + 0.5.
     */
    public static int frameScaleToProgress(float frameScale) {
        // This inverts scale = progress / 40 + 0.5: scale 0.75 gives 10 and scale 1.0 gives 20;
        // scales outside 0.5..1.0 are clamped to 0 or 20.
        int progress = Math.round((frameScale - 0.5f) * 40);
        return Math.max(0, Math.min(20, progress));
    }

    /**
     * A square thumbnail of the bitmap's centre, filter_thumbnail_size on a side; null for a
     * missing bitmap or when there is no memory.
     */
    public static Bitmap createThumbnail(Context context, Bitmap bitmap) {
        if (!BitmapRecycler.isBitmapValid(bitmap) || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int size = context.getResources().getDimensionPixelSize(R.dimen.filter_thumbnail_size);
        // The crop is the largest centred square, e.g. a 400×300 bitmap is cropped from x 50 to
        // 350.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        try {
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            Bitmap thumbnail = Bitmap.createScaledBitmap(square, size, size, true);
            // createBitmap and createScaledBitmap can return their input when nothing changes, so
            // the intermediate square is recycled only when it is distinct from both the source
            // and the result.
            if (square != bitmap && square != thumbnail) {
                square.recycle();
            }
            return thumbnail;
        } catch (OutOfMemoryError e) {
            // Running out of memory yields no thumbnail rather than a crash.
            return null;
        }
    }

    /**
     * Takes the image off the view and frees its bitmap.
     */
    public static void releaseImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The drawable is detached before its bitmap is recycled, so the view never draws a
        // recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            BitmapRecycler.recycle(((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * Puts the editor's collage menu back at its start: not moved, scrolled to its first item.
     */
    public static void resetMenuLayout(Activity activity, ViewGroup menu) {
        if (menu == null) {
            return;
        }
        // Clearing both translations and the scroll undoes any slide or scroll applied to the
        // menu; the activity argument is not read.
        menu.setTranslationX(0);
        menu.setTranslationY(0);
        menu.scrollTo(0, 0);
    }

    /**
     * Places the view offsetDp above the bottom of its parent (its bottom margin).
     */
    public static void setMenuOffset(Activity activity, View view, int offsetDp) {
        setBottomMargin(view, DimensionUtils.dpToPx(activity, offsetDp));
    }

    /**
     * As setMenuOffset, with the offset shrunk on screens shorter than 640dp, so a tall menu still
     * fits.
     */
    public static void setMenuOffsetCompact(Activity activity, View view, int offsetDp) {
        float heightDp = DimensionUtils.getScreenHeight(activity)
                / activity.getResources().getDisplayMetrics().density;
        // Screens of 640dp or more keep the full offset; e.g. on a 560dp screen the factor is
        // 0.875, so 40dp becomes 35dp.
        float scale = Math.min(1f, heightDp / 640f);
        setBottomMargin(view, DimensionUtils.dpToPx(activity, offsetDp * scale));
    }

    private static void setBottomMargin(View view, int margin) {
        // Only views whose layout params carry margins are changed; setLayoutParams is called
        // again so the view requests a new layout with the new margin.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.bottomMargin = margin;
            view.setLayoutParams(params);
        }
    }
}
