package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;

/** Display facts and the display settings that the grid reads. */
public class DisplayHelper {
    /** Key of the adaptive-columns setting in the default shared preferences. */
    static final String PREF_ADAPTIVE_COLUMNS = "adaptive_columns";

    /** The adaptive-columns setting; on by default. */
    static boolean useAdaptiveColumns(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ADAPTIVE_COLUMNS, true);
    }

    /**
     * The screen's width in portrait, its shorter side in pixels, so that a grid wider than that
     * (in landscape) gets more columns of about the same width.
     */
    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
