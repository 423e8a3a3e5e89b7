/*
 * Launches the main page in landscape, turns off the adaptive-columns setting on the settings page
 * and relaunches. It checks that the track grid falls back to two columns. The settings intent is
 * taken from the page's menu tap and started on its own. The first page is destroyed before the
 * second launch, which tearDown then destroys.
 */
package com.pelnovio.suarakicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Landscape gives adaptive columns room for more than two spans, so turning them off changes the
 * count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SettingsTest {
    private ActivityController<AudioplayerActivity> page;

    @After
    public void tearDown() {
        page.destroy();
        AppHost.reset();
    }

    /** Launches the page and returns its grid's span count after the first layout. */
    private int launchedSpanCount() {
        page = AppHost.launchPage();
        // Runs pending main-thread work so the grid is laid out before its span count is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = page.get().findViewById(R.id.track_grid);
        return ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
    }

    @Test
    public void settingsCheckboxWrapsItsTitleAndTurningItOffKeepsTheFallbackColumns() {
        assertTrue(launchedSpanCount() > 2);

        StoreLinkTest.tapMenuItem(page.get(), R.id.menu_settings);
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        // Destroys the first page so the relaunch below builds a new one that reads the changed
        // setting.
        page.destroy();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The first row of the preference list is the adaptive-columns checkbox.
        View row = fragment.getListView().getChildAt(0);
        TextView title = row.findViewById(android.R.id.title);
        assertEquals(settings.getString(R.string.pref_adaptive_columns_title), title.getText().toString());
        // A title allowed more than one line can wrap instead of being cut off.
        assertTrue(title.getMaxLines() > 1);
        // Clicking the row unchecks the setting.
        row.performClick();

        assertEquals(2, launchedSpanCount());
    }
}
