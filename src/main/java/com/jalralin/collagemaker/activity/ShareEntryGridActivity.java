/*
 * Receives several images shared with SEND_MULTIPLE, keeps those that isSupportedUri accepts, logs
 * a grid feature event and opens DummyActivity in collage mode with the accepted URI strings, then
 * closes. Any other action, including a single SEND, falls through to finish with nothing logged.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

public class ShareEntryGridActivity extends AppCompatActivity {

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("ShareEntry");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("ShareEntryGridActivity", "onCreate=" + this + ", savedInstanceState=" + savedInstanceState);
        Intent intent = getIntent();
        // An intent without an action cannot be matched, so the activity closes at once.
        if (intent == null || intent.getAction() == null) {
            finish();
            return;
        }
        ArrayList<String> pathList = new ArrayList<>();
        boolean hasFile = false;
        Uri uri;
        if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
            LogUtils.log("ShareEntryGridActivity", "ACTION_SEND_MULTIPLE");
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                ArrayList<Uri> uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                // A missing list closes the activity even though the EXTRA_STREAM key is present.
                if (uriList == null) {
                    finish();
                    return;
                }
                for (int i = 0, size = uriList.size(); i < size; i++) {
                    uri = uriList.get(i);
                    // There is no separate null check here: a null entry reaches isSupportedUri,
                    // which shows the toast and rejects it like any unsupported file.
                    if (!isSupportedUri(uri)) {
                        continue;
                    }
                    pathList.add(uri.toString());
                }
                // True whenever EXTRA_STREAM was present, so the event is logged even if every
                // entry was rejected and pathList is empty.
                hasFile = true;
            }
        }
        if (hasFile) {
            // share entry
            EventLogger2.logFeature(this, "ShareEntry", "Grid", "");

            // With nothing accepted, DummyActivity is not started, but finish still runs.
            if (pathList.size() > 0) {
                try {
                    Intent openIntent = new Intent(this, DummyActivity.class);
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openIntent.putExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY", true);
                    openIntent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", pathList);
                    openIntent.putExtra("EXTRA_KEY_URI_SUPPORTED", true);
                    openIntent.putExtra("EXTRA_KEY_REPORT_MSG", "");
                    openIntent.putExtra("EXTRA_KEY_SUBJECT_MSG", "");
                    openIntent.putExtra("EXTRA_KEY_MODE", AppConfig.MODE_COLLAGE);
                    startActivity(openIntent);
                } catch (Exception e) {
                    // A launch failure is printed and swallowed; finish below still closes this
                    // activity.
                    e.printStackTrace();
                }
            }
            finish();

        } else {
            finish();
        }
    }

    /**
     * Gives true only for a non-null Uri that validateUri scores 0; otherwise the not-supported
     * toast is shown and false is returned.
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
