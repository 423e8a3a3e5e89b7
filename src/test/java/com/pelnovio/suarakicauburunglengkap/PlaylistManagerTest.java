/*
 * Drives PlaylistManager in Robolectric by calling onStartCommand directly with action intents,
 * then waits for its local broadcasts. Each test checks the broadcast action, the STATUS extra and
 * the shared current playlist. One receiver collects every broadcast in arrival order, and send
 * indexes that list by a running total. So within a test each count passed to send must be one
 * more than the broadcasts seen so far.
 */
package com.pelnovio.suarakicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions are built as PREFIX plus "action.NAME" and broadcasts as PREFIX plus
     * "broadcast.NAME".
     */
    private static final String PREFIX = PlaylistManager.getActionPrefix();
    /**
     * Prefix for extra keys, such as EXTRA + "STATUS".
     */
    private static final String EXTRA = "com.pelnovio.suarakicauburunglengkap.PlaylistManager.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private ServiceController<PlaylistManager> service;

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter();
        // Registers only these five broadcast actions, so only they count toward send's totals.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        // Broadcasts carrying the default category match only if the filter lists it too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Only onCreate runs here; each test starts commands itself through send.
        service = Robolectric.buildService(PlaylistManager.class).create();
    }

    @After
    public void tearDown() {
        // The service is destroyed before AppHost.reset, which runs after every test.
        service.destroy();
        AppHost.reset();
    }

    /** Hands the service an intent and waits for count broadcasts in all; returns the last. */
    private Intent send(Intent intent, int count) {
        service.get().onStartCommand(intent, 0, 1);
        // Waits until the total broadcast count reaches count, not until this one call replies.
        AppHost.runUntil(() -> broadcasts.size() >= count);
        // Returns the newest broadcast: a count of 2 gives the second one received in the test.
        return broadcasts.get(count - 1);
    }

    private static String action(Intent broadcast) {
        // Strips the prefix, so PREFIX + "broadcast.ERROR" becomes "broadcast.ERROR".
        return broadcast.getAction().substring(PREFIX.length());
    }

    private Intent loadIntent(String filename, long maxAge) {
        Intent intent = PlaylistManager.createLoadIntent(app, filename);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    /**
     * Every field differs from its default and there is one asset item and one URL item, so a save
     * and load round trip that drops any of them fails an assertion.
     */
    private static Playlist playlist() {
        Playlist playlist = new Playlist("id", "name", new ArrayList<>(Arrays.asList(
                new AudioItem("a.wav", "A", "first", AudioItem.TYPE_ASSET),
                new AudioItem("http://localhost/b.wav", "B", "second", AudioItem.TYPE_URL))));
        playlist.currentIndex = 1;
        playlist.shuffle = true;
        playlist.currentPosition = 1500;
        playlist.repeat = true;
        return playlist;
    }

    @Test
    public void savedPlaylistLoadsBackFreshWithItsTracksAndPosition() {
        PlaylistManager.setCurrentPlaylist(playlist());
        Intent save = new Intent(PREFIX + "action.SAVE", null, app, PlaylistManager.class);
        save.putExtra(EXTRA + "FILENAME", "saved.playlist");
        assertEquals("broadcast.PLAYLIST_SAVED", action(send(save, 1)));
        // Clears the current playlist so the assertions below can only pass if the file was read
        // back.
        PlaylistManager.setCurrentPlaylist(null);

        // 86400000 ms is 24 hours, and the file was written moments ago, so it counts as fresh.
        Intent loaded = send(loadIntent("saved.playlist", 86400000L), 2);
        assertEquals("broadcast.PLAYLIST_LOADED", action(loaded));
        assertEquals("id", loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.getStatus(app));
        Playlist playlist = PlaylistManager.getCurrentPlaylist();
        assertEquals("name", playlist.name);
        assertEquals(2, playlist.items.size());
        assertEquals("http://localhost/b.wav", playlist.items.get(1).path);
        assertTrue(playlist.items.get(1).isRemote());
        assertEquals(1, playlist.currentIndex);
        assertEquals(1500, playlist.currentPosition);
        assertTrue(playlist.shuffle && playlist.repeat);
        // Loading also hands the same playlist to AudioService.
        assertEquals(playlist, AudioService.getPlaylist());
    }

    @Test
    public void staleMissingAndUnnamedFilesDoNotLoad() throws Exception {
        PlaylistManager.setCurrentPlaylist(playlist());
        // Writes the file directly, bypassing the SAVE action, so no broadcast is added to the
        // count.
        new Playlist.PlaylistFile(playlist()).write(app, "old.playlist");
        File file = app.getFileStreamPath("old.playlist");
        // 90000000 ms is 25 hours, one hour past the 24-hour max age used below.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 90000000L));

        Intent stale = send(loadIntent("old.playlist", 86400000L), 1);
        assertEquals("broadcast.PLAYLIST_NOT_LOADED", action(stale));
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

        // A max age of 0 turns the check off: createLoadIntent's own intent loads the old file.
        assertEquals("broadcast.PLAYLIST_LOADED", action(send(PlaylistManager.createLoadIntent(app, "old.playlist"), 2)));

        Intent missing = send(loadIntent("missing.playlist", 86400000L), 3);
        assertEquals("broadcast.PLAYLIST_NOT_LOADED", action(missing));
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

        // An empty filename is reported as a load error, not as NOT_FOUND.
        Intent unnamed = send(loadIntent("", 86400000L), 4);
        assertEquals("broadcast.ERROR", action(unnamed));
        assertEquals("ERROR_LOADING", unnamed.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandWithoutCurrentPlaylistIsAnError() {
        Intent expand = new Intent(PREFIX + "action.EXPAND", null, app, PlaylistManager.class);
        expand.putExtra(EXTRA + "FILES_RES_ID", R.array.audioplayer_files);
        Intent error = send(expand, 1);
        assertEquals("broadcast.ERROR", action(error));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, PlaylistManager.getStatus(app));
        assertNull(PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void cancelStopsTheExpandAndTheLoadThatFollow() throws Exception {
        Playlist current = playlist();
        PlaylistManager.setCurrentPlaylist(current);
        new Playlist.PlaylistFile(playlist()).write(app, "saved.playlist");
        // Sent directly rather than through send: the first expected broadcast in this test is the
        // expand's, not the cancel's.
        service.get().onStartCommand(new Intent(PREFIX + "action.CANCEL", null, app, PlaylistManager.class), 0, 1);

        // Each cancelled job reports once: the load's broadcast comes right after the expand's.
        assertEquals("CANCELLED_EXPANDING", send(new Intent(PREFIX + "action.EXPAND", null, app, PlaylistManager.class), 1).getStringExtra(EXTRA + "STATUS"));
        // A max age of 0 rules out staleness, so only the cancel can stop this load.
        Intent cancelled = send(loadIntent("saved.playlist", 0), 2);
        assertEquals("broadcast.ERROR", action(cancelled));
        assertEquals("CANCELLED_LOADING", cancelled.getStringExtra(EXTRA + "STATUS"));
        // The cancelled load leaves the earlier playlist object in place.
        assertSame(current, PlaylistManager.getCurrentPlaylist());
        assertFalse(PlaylistManager.isLoadingOrExpanding(app));
    }
}
