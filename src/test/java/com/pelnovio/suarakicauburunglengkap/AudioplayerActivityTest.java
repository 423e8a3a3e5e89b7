package com.pelnovio.suarakicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    static final List<String> TITLES = Arrays.asList("Kacer", "Murai Batu", "Cucak Ijo", "Kenari");

    @After
    public void tearDown() {
        AppHost.stopServices();
        PlaylistManager.setCurrentPlaylist(null);
        AudioService.onPlaylistLoaded(null);
    }

    static List<String> gridTitles(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.track_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.track_title)).getText().toString());
        }
        return titles;
    }

    /** Launches the page and runs it until the grid lists the tracks and status holds. */
    static ActivityController<AudioplayerActivity> launch(PlaylistStatus status) {
        ActivityController<AudioplayerActivity> controller = Robolectric.buildActivity(AudioplayerActivity.class).setup();
        AppHost.runUntil(() -> PlaylistManager.getStatus(RuntimeEnvironment.getApplication()) == status
                && gridTitles(controller.get()).size() == TITLES.size());
        return controller;
    }

    @Test
    public void firstStartExpandsTheArraysAndNextStartLoadsTheSavedPlaylist() {
        ActivityController<AudioplayerActivity> first = launch(PlaylistStatus.SAVED);
        RecyclerView grid = first.get().findViewById(R.id.track_grid);
        assertTrue(grid instanceof DetachingRecyclerView);
        assertTrue(grid.getLayoutManager() instanceof ColumnGridLayoutManager);
        assertEquals(TITLES, gridTitles(first.get()));
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath(AudioplayerActivity.PLAYLIST_FILENAME).exists());
        first.destroy();
        AppHost.stopServices();
        PlaylistManager.setCurrentPlaylist(null);

        ActivityController<AudioplayerActivity> second = launch(PlaylistStatus.FRESH);
        assertEquals(TITLES, gridTitles(second.get()));
    }
}
