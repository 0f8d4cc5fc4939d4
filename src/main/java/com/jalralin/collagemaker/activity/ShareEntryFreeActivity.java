/*
 * Receives images shared into the app, one by SEND or several by SEND_MULTIPLE, checks each URI
 * through isSupportedUri, logs a feature event and hands the accepted URI strings to DummyActivity
 * in free mode. It shows no layout of its own, and each branch of onCreate ends in finish.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

public class ShareEntryFreeActivity extends AppCompatActivity {

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("ShareEntry");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("ShareEntryFreeActivity", "onCreate=" + this + ", savedInstanceState=" + savedInstanceState);

        Intent intent = getIntent();
        // Without an action there is nothing to dispatch on, so the activity closes before
        // touching any extras.
        if (intent == null || intent.getAction() == null) {
            finish();
            return;
        }

        ArrayList<String> pathList = new ArrayList<>();
        boolean hasFile = false;
        Uri uri;

        if (intent.getAction().equals(Intent.ACTION_SEND)) {
            LogUtils.log("ShareEntryFreeActivity", "ACTION_SEND");
            // A self-share carries a plain string path under the app's own key rather than an
            // EXTRA_STREAM Uri.
            boolean isShareSelf = intent.getBooleanExtra("EXTRA_KEY_SHARE_SELF", false);
            String filePath = null;
            if (isShareSelf) {
                filePath = intent.getStringExtra("EXTRA_KEY_IMAGE_FILE_PATH");
                if (filePath != null) {
                    // The path is turned into Uri text and then parsed back for validation; the
                    // string form is what gets forwarded.
                    filePath = ListUtils.toUri(filePath).toString();
                    if (!isSupportedUri(Uri.parse(filePath))) {
                        finish();
                        return;
                    }
                    hasFile = true;
                }
            } else {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                    // A stream value of any other Parcelable type becomes null here, which
                    // isSupportedUri rejects with a toast.
                    uri = bundle.getParcelable(Intent.EXTRA_STREAM) instanceof Uri ? (Uri) bundle.getParcelable(Intent.EXTRA_STREAM) : null;
                    // A single rejected item ends the whole share, unlike the multiple-item branch
                    // below, which only skips it.
                    if (!isSupportedUri(uri)) {
                        finish();
                        return;
                    }
                    hasFile = true;
                    filePath = uri.toString();
                }
            }

            // filePath stays null when a self-share lacks the path extra or a normal share lacks
            // EXTRA_STREAM; hasFile is then false, so nothing is logged or opened.
            if (filePath != null) {
                pathList.add(filePath);
            }

        } else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
            LogUtils.log("ShareEntryFreeActivity", "ACTION_SEND_MULTIPLE");
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                ArrayList<Uri> uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                if (uriList == null) {
                    finish();
                    return;
                }
                // Null entries are skipped silently and unsupported ones with a toast each; for
                // example, three URIs with one rejected forward a list of two.
                for (int i = 0, size = uriList.size(); i < size; i++) {
                    uri = uriList.get(i);
                    if (uri != null) {
                        if (!isSupportedUri(uri)) {
                            continue;
                        }
                        pathList.add(uri.toString());
                    }
                }
                // Set even when every entry was rejected, so the event below is still logged while
                // the empty list opens nothing.
                hasFile = true;
            }
        }

        if (hasFile) {
            // share entry
            EventLogger2.logFeature(this, "ShareEntry", "Free", "");

            if (pathList.size() > 0) {
                try {
                    Intent openIntent = new Intent(this, DummyActivity.class);
                    // If DummyActivity already runs in this task, the activities above it are
                    // cleared.
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openIntent.putExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY", true);
                    openIntent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", pathList);
                    openIntent.putExtra("EXTRA_KEY_URI_SUPPORTED", true);
                    openIntent.putExtra("EXTRA_KEY_REPORT_MSG", "");
                    openIntent.putExtra("EXTRA_KEY_SUBJECT_MSG", "");
                    openIntent.putExtra("EXTRA_KEY_MODE", AppConfig.MODE_FREE);
                    startActivity(openIntent);
                } catch (Exception e) {
                    // A failed launch is only printed; finish below still runs, so the share ends
                    // without opening anything.
                    e.printStackTrace();
                }
            }
            finish();

        } else {
            finish();
        }
    }

    /**
     * Returns true only for a non-null Uri whose validateUri result is 0; a null Uri or any other
     * result shows the not-supported toast and returns false.
     */
    private boolean isSupportedUri(Uri uri) {
        try {
            if (uri == null) {
                Toast.makeText(this, R.string.file_not_support, Toast.LENGTH_SHORT).show();
            } else if (DimensionUtils.validateUri(this, uri) != 0) {
                Toast.makeText(this, R.string.file_not_support, Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
            return false;
        } finally {
        }
    }

}
