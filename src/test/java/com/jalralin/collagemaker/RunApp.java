/*
 * Builds a launch intent, opens that activity under Robolectric and waits for background loaders
 * to deliver their results. It then saves the window as a PNG and prints the screen's class, the
 * PNG's path and every shown text. run first points the store's base URL preference at a local
 * ContentServer, and only then builds the activity, so the app reads that address from its first
 * screen on. startIntent picks the target and its extras, and printTexts walks the drawn view
 * tree.
 */
package com.jalralin.collagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.store.StoreManager;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the app under Robolectric, as a launcher does, and shows what its first screen holds: a
 * PNG of the window and the texts on it. Not part of the test run; see README.md.
 * -Drun.activity=<class> starts that activity instead, with the extras of
 * -Drun.extras="key=value;key2=a|b" (a value with | is a list of strings).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /**
     * JUnit only runs this as a test method; the Robolectric runner supplies the application, the
     * package manager and the main looper that the rest of the method uses.
     */
    @Test
    public void run() throws Exception {
        // The store's content server stand-in, with the store's base URL setting pointed at it.
        ContentServer server = new ContentServer();
        // commit writes synchronously, so the URL is in the preferences before the activity below
        // starts and reads them.
        AppPreferences.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(StoreManager.KEY_BASE_URL, server.start()).commit();
        // The activity class is loaded by the name in the intent's component, so both the launcher
        // case and a -Drun.activity name end up with a concrete class for buildActivity.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(startIntent().getComponent().getClassName()),
                startIntent()).setup().get();
        // Give loaders on other threads a moment to hand their results to the screen.
        for (int i = 0; i < 20; i++) {
            // The sleep lets work on other threads progress, and the idle then runs whatever they
            // posted to the main thread; 20 rounds of 50 ms give about one second.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The decor view covers the whole window, so drawing it captures the screen; with the
        // configured qualifiers, 360x640 dp at xhdpi's factor of 2 is 720x1280 pixels.
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory; getAbsoluteFile makes the printed path
        // usable from anywhere.
        File png = new File("target/run/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Screenshot: " + png);
        printTexts(window);
        server.shutdown();
    }

    /**
     * With no run.activity property, the package manager resolves the app's MAIN/LAUNCHER activity
     * and the first match is used.
     */
    private static Intent startIntent() {
        String activity = System.getProperty("run.activity", "");
        Intent intent;
        if (activity.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0).get(0);
            intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        }
        // Entries are split on ';' and each on its first '='. For example, "a=1;b=x|y" puts the
        // string "1" under a and the list ["x","y"] under b. With no property the only entry is
        // "", which has no '=' and is skipped; an entry starting with '=' has an empty key and is
        // skipped as well.
        for (String extra : System.getProperty("run.extras", "").split(";")) {
            int split = extra.indexOf('=');
            if (split > 0) {
                String key = extra.substring(0, split);
                String value = extra.substring(split + 1);
                if (value.contains("|")) {
                    intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split("\\|"))));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        return intent;
    }

    /**
     * isShown is false when this view or any ancestor is not visible, so whole hidden subtrees are
     * pruned. Texts print depth first, in child order, and empty ones are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
