/*
 * Checks that the home screen's first list entry reads Settings and that clicking it starts
 * SettingActivity. The test lays the list out by hand, reads its first row, clicks it, and takes
 * the started intent from the activity's shadow.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeListsTheSettingsAndOpensThem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.mRecyclerView;
        // Measure and lay out the list in a 1080 by 1920 box so it binds its rows before
        // getChildAt(0) is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        TextView entry = (TextView) list.getChildAt(0);
        assertEquals("Settings", entry.getText().toString());
        entry.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }
}
