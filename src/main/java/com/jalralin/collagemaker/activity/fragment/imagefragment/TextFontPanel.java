/*
 * Builds a scrolling list of fonts and applies the tapped one to the text item that
 * GraphicsItemHelper2 reports as selected. loadFonts fills mFonts each time the view is created.
 * FontAdapter draws each entry in its own typeface. A store-opening row sits above the fonts as a
 * list header, so list positions run one ahead of mFonts indices. Every way of choosing a font (a
 * row tap, selectFont, the restore of the remembered font) ends in applyFont. applyFont resolves
 * the path through loadTypeface, updates the item and the stored preference, and records
 * mSelectedPath, which the adapter compares with each row to colour the current font.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.DoodleView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.store.FontStoreFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreTattooItem;
import com.jalralin.collagemaker.utils.FontDirUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Font page of the text editor: the bundled fonts, the downloaded store fonts and the imported
 * ("Custom") fonts, each row drawn in its font. A tap sets the selected text's typeface and font
 * path, and remembers the path (pref KEY_TEXT_FONT) for the next text.
 */
public class TextFontPanel extends Fragment {
    /**
     * Log tag used when loadTypeface cannot read a font.
     */
    private static final String TAG = "TextFontPanel";
    /**
     * Bundled font file name; its list path is "asset:" plus this name, and loadTypeface strips
     * the prefix again before loading.
     */
    private static final String ASSET_FONT = "Roboto-Medium.ttf";

    /** One font of the list; path null is the system default, "asset:" paths are bundled. */
    private static final class FontEntry {
        final String name;
        /**
         * Key that loadTypeface resolves and that indexOf and the adapter compare with
         * TextUtils.equals, so two entries with equal paths count as the same font.
         */
        final String path;

        FontEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Rebuilt by loadFonts on every onCreateView, and selectFont may append to it later. Index 0
     * is always the Default entry, which onCreateView relies on when it borrows row 0 for the
     * store header.
     */
    private final List<FontEntry> mFonts = new ArrayList<>();
    private FontAdapter mAdapter;
    private ListView mListView;
    /**
     * Path of the font to mark; null matches the Default entry because TextUtils.equals treats two
     * nulls as equal.
     */
    private String mSelectedPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        loadFonts(context);
        mListView = new ListView(context);
        mListView.setBackgroundColor(Color.rgb(32, 32, 32));
        mAdapter = new FontAdapter();
        // The first row opens the font store, which also imports font files.
        TextView storeRow = (TextView) mAdapter.getView(0, null, mListView);
        storeRow.setText(R.string.store_title);
        storeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentFactory.addFragment((AppCompatActivity) getActivity(), FontStoreFragment.class, null,
                        R.id.full_screen_fragment_for_store, true);
            }
        });
        // Added as not selectable, so the list's item listener below never receives taps on this
        // row; only the row's own click listener handles them.
        mListView.addHeaderView(storeRow, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count to turn a list position into an mFonts index: with
                // the one store header, position 3 becomes index 2, the "system:serif" entry.
                applyFont(mFonts.get(position - mListView.getHeaderViewsCount()).path);
            }
        });
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        // Only a text with no font yet takes the remembered font, so reopening the panel never
        // overwrites a font already chosen for that text.
        if (item != null && item.getFontPath() == null) {
            // A new text takes the last font used
            String lastFont = AppPreferences.getPrefs(context).getString("KEY_TEXT_FONT", null);
            // The path must also be found in the freshly loaded list; a remembered store or
            // imported font whose file is gone is skipped, and the text keeps the default.
            if (!TextUtils.isEmpty(lastFont) && indexOf(lastFont) >= 0) {
                applyFont(lastFont);
            }
        }
        // Runs after the restore so the mark follows the item's actual font path; with no selected
        // item, mSelectedPath keeps whatever applyFont set.
        updateTextItem(GraphicsItemHelper2.getSelectedTextItem());
        return mListView;
    }

    /**
     * The order is fixed: five built-in entries, then store fonts, then imported files, so the
     * built-ins always keep the first five indices.
     */
    private void loadFonts(Context context) {
        mFonts.clear();
        mFonts.add(new FontEntry("Default", null));
        mFonts.add(new FontEntry("Roboto Medium", "asset:" + ASSET_FONT));
        mFonts.add(new FontEntry("Serif", "system:serif"));
        mFonts.add(new FontEntry("Monospace", "system:monospace"));
        mFonts.add(new FontEntry("Sans Bold", "system:sans-bold"));
        // Only StoreTattooItem entries are read as font packs here, and one is listed only when
        // its resolved font file exists on disk.
        for (StoreItem storeItem : StoreManager.getInstance().getStoreItems()) {
            if (storeItem instanceof StoreTattooItem) {
                String path = FontPanelUtils.getFontPath((StoreTattooItem) storeItem);
                if (new File(path).isFile()) {
                    mFonts.add(new FontEntry(storeItem.packageName, path));
                }
            }
        }
        // listFiles returns null when the Custom folder is missing or unreadable, which leaves
        // just the built-in and store entries.
        File[] custom = new File(FontDirUtils.getFontDir(context, "Custom")).listFiles();
        if (custom != null) {
            // Sorted by path, so imported fonts appear in name order; the shown name is the full
            // file name, extension included.
            Arrays.sort(custom);
            for (File file : custom) {
                if (file.isFile()) {
                    mFonts.add(new FontEntry(file.getName(), file.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * Linear search by path that returns -1 when the path is absent; callers use that result to
     * skip a font or to append it.
     */
    private int indexOf(String path) {
        for (int i = 0; i < mFonts.size(); i++) {
            if (TextUtils.equals(mFonts.get(i).path, path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a list path to a Typeface. null gives the default face, "asset:" names load through
     * FontUtils from the bundled assets, and the three "system:" keys give built-in faces. Any
     * other path is read as a font file. Returns null if loading throws a RuntimeException, which
     * Typeface.createFromFile does for an unreadable or invalid file, and leaves the fallback to
     * the caller.
     */
    static Typeface loadTypeface(Context context, String path) {
        if (path == null) {
            return Typeface.DEFAULT;
        }
        try {
            if (path.startsWith("asset:")) {
                return FontUtils.getTypeface(context, path.substring("asset:".length()));
            }
            if (path.equals("system:serif")) {
                return Typeface.SERIF;
            }
            if (path.equals("system:monospace")) {
                return Typeface.MONOSPACE;
            }
            if (path.equals("system:sans-bold")) {
                return Typeface.DEFAULT_BOLD;
            }
            return Typeface.createFromFile(path);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "font not readable: " + path, e);
            return null;
        }
    }

    /**
     * Nothing changes when the fragment is detached or the font cannot be loaded; the item, the
     * preference and the mark all stay as they were.
     */
    private void applyFont(String path) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Typeface typeface = loadTypeface(context, path);
        if (typeface == null) {
            return;
        }
        mSelectedPath = path;
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        if (item != null) {
            item.setTypeface(typeface);
            item.setFontPath(path);
            // Marks the graphics as changed and redraws, so the canvas shows the new face at once.
            GraphicsItemHelper2.setDirty(true);
            DoodleView.refreshCanvas();
        }
        // Stored even when no text is selected, so the choice still becomes the starting font of
        // the next new text; a null path (Default) is stored too.
        AppPreferences.setKeyTextFont(context, path);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Selects the font at path (a downloaded store font), adding it to the list if new. */
    public final void selectFont(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A path not yet listed is appended only if it names an existing file; the entry is
        // labelled with the file name, so ".../Custom/Foo.ttf" shows as "Foo.ttf".
        if (indexOf(path) < 0) {
            if (!new File(path).isFile()) {
                LogUtils.log(TAG, "selectFont: no font file " + path);
                return;
            }
            mFonts.add(new FontEntry(new File(path).getName(), path));
        }
        applyFont(path);
        // Adds the header count back to turn the mFonts index into a list position for scrolling.
        // If applyFont turned the font down, the new entry stays listed but unmarked.
        if (mListView != null) {
            mListView.setSelection(indexOf(path) + mListView.getHeaderViewsCount());
        }
    }

    /** Adds an imported font file to the list and selects it. */
    public final void addCustomFont(String path) {
        // Takes the same route as a store download: the file must already exist, and it is
        // appended once and then applied.
        selectFont(path);
    }

    /** Marks the font of item. */
    public final void updateTextItem(TextItem item) {
        // A null item leaves the current mark in place.
        if (item == null) {
            return;
        }
        mSelectedPath = item.getFontPath();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row i shows mFonts entry i; the store header is not part of this count.
     */
    private final class FontAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFonts.size();
        }

        @Override
        public Object getItem(int position) {
            return mFonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Reuses a recycled row when it is a TextView; every property is set again below, so
            // no text, face or colour carries over from the font the row showed before.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            FontEntry entry = mFonts.get(position);
            row.setText(entry.name);
            row.setTextSize(20);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = TextColorPanel.dp(context, 16);
            // 16 dp of padding at the sides and half that above and below.
            row.setPadding(pad, pad / 2, pad, pad / 2);
            Typeface typeface = loadTypeface(context, entry.path);
            row.setTypeface(typeface == null ? Typeface.DEFAULT : typeface);
            // Blue text marks the selected font, white text marks the others.
            boolean selected = TextUtils.equals(entry.path, mSelectedPath);
            row.setTextColor(selected ? Color.rgb(42, 203, 234) : Color.WHITE);
            return row;
        }
    }
}
