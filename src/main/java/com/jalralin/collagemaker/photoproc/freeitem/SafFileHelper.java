/*
 * Opens a file on removable storage for writing through the Storage Access Framework. prepare and
 * openOutputStream both split the absolute path into volume and relative path and take a persisted
 * writable tree permission whose tree id starts with that volume. They then walk the relative
 * folders, creating each missing one as a document under its parent. openOutputStream also creates
 * the file's document as a JPEG when it is absent and opens it with mode "w". Nothing is cached,
 * so each call queries the permissions and folders again.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.jalralin.baseutils.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes a file on removable storage through the Storage Access Framework, where plain file
 * access is refused. It needs a persisted, writable tree permission on the volume holding the
 * file (granted once through ACTION_OPEN_DOCUMENT_TREE); a file is addressed by the document id
 * "VOLUME:relative/path".
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class SafFileHelper {
    private static final String TAG = "SafFileHelper";
    /**
     * Used for the permission lookup, existence queries, document creation and opening the stream.
     */
    private final ContentResolver resolver;
    private final File file;

    public SafFileHelper(ContentResolver resolver, File file) {
        this.resolver = resolver;
        this.file = file;
    }

    /**
     * "/storage/1234-ABCD/DCIM/a.jpg" gives {"1234-ABCD", "DCIM/a.jpg"}; null outside /storage.
     */
    private static String[] splitVolume(File file) {
        String path = file.getAbsolutePath();
        String prefix = "/storage/";
        if (!path.startsWith(prefix)) {
            return null;
        }
        String rest = path.substring(prefix.length());
        int slash = rest.indexOf('/');
        // No slash after the volume: for example, "/storage/1234-ABCD" gives {"1234-ABCD", ""}.
        if (slash <= 0) {
            return new String[]{rest, ""};
        }
        return new String[]{rest.substring(0, slash), rest.substring(slash + 1)};
    }

    /**
     * The persisted writable tree whose root document is the file's volume.
     */
    private Uri findTreeUri(String volume) throws IOException {
        // Persisted tree permissions and tree URIs need API 21; older systems fail here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new IOException("SAF trees need API 21");
        }
        List<UriPermission> permissions = resolver.getPersistedUriPermissions();
        for (UriPermission permission : permissions) {
            // Read-only grants can't create or write documents, so they are skipped.
            if (!permission.isWritePermission()) {
                continue;
            }
            Uri uri = permission.getUri();
            try {
                // getTreeDocumentId throws IllegalArgumentException for a URI that isn't a tree;
                // that is logged and skipped. The first grant whose tree id begins with "VOLUME:"
                // is used.
                String treeId = DocumentsContract.getTreeDocumentId(uri);
                if (treeId != null && treeId.startsWith(volume + ":")) {
                    return uri;
                }
            } catch (IllegalArgumentException e) {
                LogUtils.log(TAG, "not a tree uri: " + uri);
            }
        }
        throw new IOException("no writable tree permission for volume " + volume);
    }

    /**
     * Makes sure each folder from the volume root down to the file's parent exists as a document
     * (the file itself when it is a folder path without a name). Throws when there is no
     * permission or a folder can't be made.
     */
    public void prepare() throws IOException {
        String[] parts = splitVolume(file);
        if (parts == null) {
            throw new IOException("not on removable storage: " + file);
        }
        Uri tree = findTreeUri(parts[0]);
        String relative = parts[1];
        // A name with a dot is taken as a file, so its parent folder is prepared; a name without
        // one is taken as a folder and prepared itself. For example, "DCIM/a.jpg" prepares "DCIM",
        // and "DCIM/Camera" prepares "DCIM/Camera".
        String parentRelative = file.getName().contains(".")
                ? (relative.contains("/") ? relative.substring(0, relative.lastIndexOf('/')) : "")
                : relative;
        ensureFolders(tree, parts[0], parentRelative);
    }

    private Uri ensureFolders(Uri tree, String volume, String relative) throws IOException {
        // Starts at the volume root, whose document id is "VOLUME:". Each step appends the next
        // name, giving for example "1234-ABCD:DCIM" and then "1234-ABCD:DCIM/Camera".
        String docId = volume + ":";
        Uri current = DocumentsContract.buildDocumentUriUsingTree(tree, docId);
        if (relative.isEmpty()) {
            return current;
        }
        for (String name : relative.split("/")) {
            // Empty segments from doubled or trailing slashes are skipped.
            if (name.isEmpty()) {
                continue;
            }
            String childId = docId.endsWith(":") ? docId + name : docId + "/" + name;
            Uri child = DocumentsContract.buildDocumentUriUsingTree(tree, childId);
            // A missing folder is created under the current one, and the URI returned for it is
            // used from then on, while docId keeps following the path by name.
            if (!exists(child)) {
                Uri created = DocumentsContract.createDocument(resolver, current,
                        DocumentsContract.Document.MIME_TYPE_DIR, name);
                if (created == null) {
                    throw new IOException("cannot create folder " + childId);
                }
                child = created;
            }
            current = child;
            docId = childId;
        }
        return current;
    }

    private boolean exists(Uri document) {
        android.database.Cursor cursor = null;
        try {
            cursor = resolver.query(document,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            // A query that throws a RuntimeException, returns null or returns no rows counts as
            // absent.
            return cursor != null && cursor.getCount() > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the file's document if needed and opens it for writing.
     */
    public OutputStream openOutputStream() throws IOException {
        String[] parts = splitVolume(file);
        if (parts == null) {
            throw new IOException("not on removable storage: " + file);
        }
        Uri tree = findTreeUri(parts[0]);
        String relative = parts[1];
        // The file's folder, or the volume root when the file lies directly on it.
        String parent = relative.contains("/") ? relative.substring(0, relative.lastIndexOf('/')) : "";
        Uri folder = ensureFolders(tree, parts[0], parent);
        String docId = parts[0] + ":" + relative;
        Uri document = DocumentsContract.buildDocumentUriUsingTree(tree, docId);
        if (!exists(document)) {
            // Always created with MIME type image/jpeg and the file's name, inside the folder from
            // ensureFolders.
            document = DocumentsContract.createDocument(resolver, folder, "image/jpeg", file.getName());
            if (document == null) {
                throw new IOException("cannot create " + docId);
            }
        }
        try {
            // A FileNotFoundException on opening is rethrown as an IOException naming the document
            // id.
            return resolver.openOutputStream(document, "w");
        } catch (FileNotFoundException e) {
            throw new IOException("cannot open " + docId, e);
        }
    }
}
