/*
 * Lets the user pick a TrueType or OpenType font file and hands its path back to the calling
 * activity. On create and on each swipe-to-refresh, a background thread queries the MediaStore
 * files table for paths ending in .ttf or .otf and drops any path with a dot-prefixed segment. It
 * then posts the list to a handler on the creating thread, which swaps it into the shared files
 * field and redraws the list. Tapping a row stores the font's folder in preferences, sets the path
 * as the result and finishes, while the folder button slides in a file explorer fragment that then
 * takes back presses.
 */
package com.jalralin.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.fragment.commonfragment.FileExplorerFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FontInfo;
import com.jalralin.collagemaker.share.ContextWrapperUtils;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.R;

import java.io.File;
import java.util.ArrayList;

public class FileSelectorActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Bound to the looper of the thread that builds the activity, so the list swap and adapter
     * refresh happen on that thread rather than the loader thread. Messages that arrive after
     * finishing are dropped. loadFonts always sends a non-null list, so an empty scan still clears
     * the rows and stops the spinner.
     */
    private Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public final void handleMessage(Message message) {
            if (!isFinishing()) {
                super.handleMessage(message);

                if (message.obj != null) {
                    // The files field is written only here, on the handler's thread, so the
                    // adapter never reads a list the loader thread is still filling.
                    files = (ArrayList<FontInfo>) message.obj;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        }
    };
    /**
     * Null until the first scan result arrives; getItemCount reports zero rows until then.
     */
    private ArrayList<FontInfo> files;
    private FontAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once a result is returned, so extra taps before finish() takes effect neither rewrite
     * preferences nor replace the result.
     */
    private boolean pathSaved;
    private Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextWrapperUtils.wrapContext(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logEvent(this, "Screen", getClass().getSimpleName());
        setContentView(R.layout.activity_file_selector);

        toolbar = (Toolbar) findViewById(R.id.topbar);
        toolbar.setTitle(R.string.font_import);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_color));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        // The directory button routes to this activity's onClick, which opens the file explorer
        // fragment.
        findViewById(R.id.btn_dir).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.text_select);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setAdapter(adapter = new FontAdapter());
        // The first scan starts immediately; later scans come only from swipe-to-refresh.
        loadFonts();
    }

    @Override
    public void onClick(View view) {
        // The fragment is added rather than replaced, so the font list stays underneath it.
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in,
                        R.anim.bottom_out)
                .add(R.id.fragment_file_explorer, new FileExplorerFragment(),
                        FileExplorerFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // While the explorer fragment is present it handles back itself; only when it is absent
        // does back close the activity.
        FileExplorerFragment fragment = (FileExplorerFragment) FragmentFactory
                .findFragment(this, FileExplorerFragment.class);
        if (fragment != null) {
            fragment.handleBackPressed();
        } else {
            finish();
        }
    }

    private void loadFonts() {
        // The spinner is shown explicitly for the call from onCreate; on a swipe it is already
        // refreshing, so the check avoids setting it twice.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FontInfo> fontInfoArrayList = new ArrayList<>();
                String path;
                String name;
                String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE};
                // The LIKE patterns match any DATA value ending in .ttf or .otf. With no selection
                // arguments or sort order, rows arrive in whatever order the provider returns
                // them.
                Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                        MediaStore.MediaColumns.DATA + " like \"%.ttf\" or "
                                + MediaStore.MediaColumns.DATA + " like \"%.otf\"",
                        null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                        int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        int sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);

                        do {
                            cursor.getString(idColumn);
                            path = cursor.getString(dataColumn);
                            cursor.getString(sizeColumn);
                            // skip empty paths and files inside hidden folders
                            boolean shouldAdd = !TextUtils.isEmpty(path);
                            if (shouldAdd) {
                                // For example, "/sdcard/.fonts/a.ttf" splits into "", "sdcard",
                                // ".fonts" and "a.ttf"; ".fonts" starts with a dot, so the file is
                                // skipped. A file whose own name starts with a dot is skipped the
                                // same way.
                                String[] split = path.split(File.separator);
                                for (String s : split) {
                                    if (s.startsWith(".")) {
                                        shouldAdd = false;
                                        break;
                                    }
                                }
                            }
                            if (shouldAdd) {
                                // The display name is the text after the last slash, so
                                // "/sdcard/Fonts/Roboto.ttf" gives "Roboto.ttf". A path with no
                                // slash gives index -1 and keeps the whole string.
                                int last = path.lastIndexOf("/");
                                name = path.substring(last + 1);
                                FontInfo fontInfo = new FontInfo();
                                fontInfo.path = path;
                                fontInfo.name = name;
                                fontInfoArrayList.add(fontInfo);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                LogUtils.log("FileSelectorActivity", "data = " + fontInfoArrayList.toString());
                // The list becomes the message object that the handler installs as files; the what
                // value of 0 is not read.
                messageHandler.obtainMessage(0, fontInfoArrayList).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        loadFonts();
    }

    public final void returnFontPath(String fontPath) {
        if (!pathSaved) {
            // Derives the folder for the next import. "/sdcard/Fonts/Roboto.ttf" becomes
            // "/sdcard/Fonts", a string with no slash is kept as is, and a null or empty path
            // stores "".
            String folderPath = TextUtils.isEmpty(fontPath) ? "" :
                    (fontPath.contains("/") ?
                            fontPath.substring(0, fontPath.lastIndexOf("/")) :
                            fontPath);
            AppPreferences.getPrefs(this).edit()
                    .putString("ImportFontDirPath", folderPath)
                    .apply();

            pathSaved = true;
            Intent data = new Intent();
            // The result carries the full file path; only the preference holds the folder.
            data.putExtra("FONT_PATH", fontPath);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Reuses the folder explorer row layout, so the view with id count shows the font's full path.
     */
    private final class FontViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView pathView;
        final ImageView iconView;

        FontViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            pathView = (TextView) view.findViewById(R.id.count);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }

    private final class FontAdapter extends RecyclerView.Adapter<RecyclerView
            .ViewHolder> implements View.OnClickListener {
        private FontAdapter() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_folder_explorer, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // files is non-null here, because getItemCount returns zero rows while it is null.
            final FontInfo currentFont = files.get(position);

            final FontViewHolder fontViewHolder = (FontViewHolder) holder;
            fontViewHolder.nameView.setText(currentFont.name);
            fontViewHolder.pathView.setText(currentFont.path);
            fontViewHolder.iconView.setImageResource(R.drawable.ic_font);

            // The tag lets the single shared click listener know which font the row holds.
            fontViewHolder.itemView.setTag(currentFont);
            fontViewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public final int getItemCount() {
            return files != null ? files.size() : 0;
        }

        @Override
        public final void onClick(View v) {
            // Ignores taps once the activity is finishing, and views whose tag is not a FontInfo.
            if (isFinishing() || !(v.getTag() instanceof FontInfo)) {
                return;
            }

            FontInfo tag = (FontInfo) v.getTag();
            returnFontPath(tag.path);
        }
    }
}
