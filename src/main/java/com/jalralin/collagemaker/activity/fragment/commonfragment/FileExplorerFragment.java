/*
 * Keeps one current folder and a list of its visible entries, which the inner adapter shows.
 * showFolder() is the single path for changing folder: it updates the path text, relists and
 * redraws, and it is used at start, on a folder tap and when going back. A tap on a file instead
 * hands its absolute path to the host, which must be a FileSelectorActivity.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.FileSelectorActivity;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Browses the device's folders for a font file. It opens in the folder the last font was imported
 * from, shows the folders and .ttf/.otf files there (hidden ones left out) and hands a picked file
 * to FileSelectorActivity. Back goes up one folder, and at the top of the storage closes it.
 */
public class FileExplorerFragment extends Fragment implements View.OnClickListener {
    /**
     * Names starting with a dot are dropped. Folders are kept whatever their name, and files only
     * with a .ttf or .otf ending in any case, such as Roboto.TTF.
     */
    private static final FileFilter VISIBLE_ENTRIES = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName();
            String lower = name.toLowerCase();
            return !name.startsWith(".")
                    && (file.isDirectory() || lower.endsWith(".ttf") || lower.endsWith(".otf"));
        }
    };

    private final ArrayList<File> entries = new ArrayList<>();
    /**
     * Top of the browse: going back from here closes the explorer.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private File currentFolder;
    private TextView pathView;
    private RecyclerView.Adapter<EntryViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_explorer, container, false);
        pathView = (TextView) view.findViewById(R.id.explorer_path);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.explorer_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter and path view are set before showFolder runs, because it needs both.
        recyclerView.setAdapter(adapter = new EntryAdapter());

        File folder = new File(AppPreferences.getPrefs(getContext()).getString("ImportFontDirPath", ""));
        // A saved path that is missing or no longer a folder falls back to the storage root.
        showFolder(folder.isDirectory() ? folder : root);
        return view;
    }

    private void showFolder(File folder) {
        currentFolder = folder;
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        entries.addAll(listEntries(folder));
        adapter.notifyDataSetChanged();
    }

    /**
     * Folders first, then files, each by name.
     */
    private static ArrayList<File> listEntries(File folder) {
        // listFiles returns null for an unreadable path or one that is not a folder, and that
        // lists as empty.
        File[] files = folder.listFiles(VISIBLE_ENTRIES);
        ArrayList<File> list = new ArrayList<>(files == null ? Collections.<File>emptyList()
                : Arrays.asList(files));
        // For folders apps and Fonts and the file a.ttf, the order is apps, Fonts, a.ttf: folders
        // come first, and names are compared ignoring case.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    public void handleBackPressed() {
        // Requires onCreateView to have run, since currentFolder is set only by showFolder.
        File parent = currentFolder.getParentFile();
        // A start folder outside root climbs until getParentFile() returns null, then closes.
        if (currentFolder.equals(root) || parent == null) {
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FileExplorerFragment.class);
        } else {
            showFolder(parent);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the File set in onBindViewHolder, so every row carries the entry it shows.
        File file = (File) view.getTag();
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            ((FileSelectorActivity) getActivity()).returnFontPath(file.getAbsolutePath());
        }
    }

    private static final class EntryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView countView;
        final ImageView iconView;

        EntryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            countView = (TextView) view.findViewById(R.id.count);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }

    private final class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder_explorer, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, int position) {
            File file = entries.get(position);
            holder.nameView.setText(file.getName());
            if (file.isDirectory()) {
                // The count lists the subfolder with the same filter on each bind, so it matches
                // what opening that folder shows.
                holder.countView.setText(String.valueOf(listEntries(file).size()));
                holder.iconView.setImageResource(R.drawable.ic_folder);
            } else {
                // Files show their size in short readable form instead of a count.
                holder.countView.setText(Formatter.formatShortFileSize(getContext(), file.length()));
                holder.iconView.setImageResource(R.drawable.ic_font);
            }
            holder.itemView.setTag(file);
            // One listener serves every row; onClick tells them apart by tag.
            holder.itemView.setOnClickListener(FileExplorerFragment.this);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}
