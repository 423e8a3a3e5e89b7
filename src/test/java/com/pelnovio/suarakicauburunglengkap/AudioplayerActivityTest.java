/*
 * Drives AudioplayerActivity through Robolectric: it launches the page, taps and long-presses grid
 * cells, and reads the cells' titles and states, the now-playing and play-pause texts and the
 * track info dialog. The static helpers are also used by AppStart: giveMedia feeds the shadow
 * MediaPlayer and MediaMetadataRetriever, serveRemoteTrack answers the remote track on localhost
 * port 8765, and launch, longPress and downloadAndPlay run AppHost until the page reaches a given
 * state. Tests then wait on AudioService's static playing state, PlaylistManager's status and the
 * cache directory; tearDown resets AppHost and the shadow data sources.
 */
package com.pelnovio.suarakicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    /**
     * Titles in grid order; index 3, Kenari, is the remote track that serveRemoteTrack answers.
     */
    static final List<String> TITLES = Arrays.asList("Kacer", "Murai Batu", "Cucak Ijo", "Kenari");

    @After
    public void tearDown() {
        AppHost.reset();
        // Clears the file descriptor transform giveMedia set, so no test inherits its asset keys.
        DataSource.reset();
    }

    /**
     * Gives the host's MediaPlayer a 3 s duration for every track, and its MediaMetadataRetriever
     * the tags of the bundled kacer.wav (an asset is known by its offset in the APK).
     */
    static void giveMedia() throws IOException {
        // The second argument, 0, is the preparation delay, so preparing completes without
        // waiting.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A track opened from a file descriptor is keyed as asset@ plus its offset; the kacer.wav
        // key below is built the same way, so only that asset matches the added tags.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
        String kacer;
        // The descriptor is needed only for its start offset and is closed at once.
        try (AssetFileDescriptor descriptor = RuntimeEnvironment.getApplication().getAssets().openFd("kacer.wav")) {
            kacer = "asset@" + descriptor.getStartOffset();
        }
        // Tracks with other keys get no tags, which is why cucak_ijo.wav shows an empty artist.
        ShadowMediaMetadataRetriever.addMetadata(kacer, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Kacer Jawa");
        ShadowMediaMetadataRetriever.addMetadata(kacer, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Kicau Pagi");
        ShadowMediaMetadataRetriever.addMetadata(kacer, MediaMetadataRetriever.METADATA_KEY_GENRE, "Nature");
    }

    /**
     * Serves the remote track of the app's arrays, http://localhost:8765/kenari.wav; slowly while
     * slow is set.
     */
    static HttpServer serveRemoteTrack(AtomicBoolean slow) throws IOException {
        byte[] track = Files.readAllBytes(Paths.get("src/main/assets/kacer.wav"));
        // Binding fails while another server holds port 8765, so every caller stops the server in
        // a finally block.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/kenari.wav", exchange -> {
            // slow is read on each request, so a test can turn it off between two downloads, as
            // the cancel test does.
            if (slow.get()) {
                AudioCacheServiceTest.answerSlowly(exchange);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // The exact length is sent, so the client knows the full size up front, unlike the
            // slow answer.
            exchange.sendResponseHeaders(200, track.length);
            exchange.getResponseBody().write(track);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Taps the remote track and runs the page until it is downloaded and plays. */
    static void downloadAndPlay(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.track_grid);
        // Child 3 is the remote Kenari cell; the wait covers both its download and the start of
        // playback.
        grid.getChildAt(3).performClick();
        AppHost.runUntil(() -> AudioService.isPlaying() && AudioService.getPlayingIndex() == 3);
    }

    private static String state(Activity activity, int index) {
        RecyclerView grid = activity.findViewById(R.id.track_grid);
        // The state label shows values such as Not downloaded, Downloading…, Downloaded and
        // Download cancelled.
        return ((TextView) grid.getChildAt(index).findViewById(R.id.track_state)).getText().toString();
    }

    /**
     * Long-presses the track at index and runs the page until the track info load removes
     * dialog 3 (Robolectric's removeDialog forgets a dialog without dismissing it).
     */
    static void longPress(Activity activity, int index) {
        RecyclerView grid = activity.findViewById(R.id.track_grid);
        grid.getChildAt(index).performLongClick();
        // Dialog 3 is the progress dialog shown while the info loads.
        assertTrue(shadowOf(activity).getDialogById(3) instanceof ProgressDialog);
        AppHost.runUntil(() -> shadowOf(activity).getDialogById(3) == null);
    }

    static String infoText(Activity activity, int id) {
        // Dialog 2 holds the track info and must be showing before a label is read.
        Dialog dialog = shadowOf(activity).getDialogById(2);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static List<String> gridTitles(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.track_grid);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so the list grows as cells are laid out; launch waits
        // until it holds all four.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.track_title)).getText().toString());
        }
        return titles;
    }

    /** Launches the page and runs it until the grid lists the tracks and status holds. */
    static ActivityController<AudioplayerActivity> launch(PlaylistStatus status) {
        ActivityController<AudioplayerActivity> controller = AppHost.launchPage();
        // Both must hold: the playlist status reached and every title present in the grid.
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
        // The service plays the very playlist object the manager holds.
        assertSame(PlaylistManager.getCurrentPlaylist(), AudioService.getPlaylist());
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath(AudioplayerActivity.PLAYLIST_FILENAME).exists());
        first.destroy();
        // Stopping the services and dropping the current playlist makes the second launch read the
        // saved playlist file, which it reports as FRESH.
        AppHost.stopServices();
        PlaylistManager.setCurrentPlaylist(null);

        ActivityController<AudioplayerActivity> second = launch(PlaylistStatus.FRESH);
        assertEquals(TITLES, gridTitles(second.get()));
    }

    @Test
    public void tapPlaysATrackAndTapAgainPausesIt() throws IOException {
        giveMedia();
        AudioplayerActivity activity = launch(PlaylistStatus.SAVED).get();
        RecyclerView grid = activity.findViewById(R.id.track_grid);
        // Cell 1 is Murai Batu; its title becomes the now-playing text.
        grid.getChildAt(1).performClick();
        AppHost.runUntil(AudioService::isPlaying);
        assertEquals(1, AudioService.getPlayingIndex());
        assertEquals("Murai Batu", ((TextView) activity.findViewById(R.id.now_playing)).getText().toString());
        assertEquals("Pause", ((TextView) activity.findViewById(R.id.play_pause)).getText().toString());

        grid.getChildAt(1).performClick();
        AppHost.runUntil(() -> !AudioService.isPlaying());
        assertEquals("Play", ((TextView) activity.findViewById(R.id.play_pause)).getText().toString());
        // Pausing keeps the playlist's current index on the paused track.
        assertEquals(1, AudioService.getPlaylist().currentIndex);
    }

    @Test
    public void longPressShowsTheTrackInfoFromItsTags() throws IOException {
        giveMedia();
        AudioplayerActivity activity = launch(PlaylistStatus.SAVED).get();
        // Kacer at index 0 is the only track given tags by giveMedia.
        longPress(activity, 0);
        assertEquals("Title: Kacer", infoText(activity, R.id.info_title));
        assertEquals("Artist: Kacer Jawa", infoText(activity, R.id.info_artist));
        assertEquals("Album: Kicau Pagi", infoText(activity, R.id.info_album));
        assertEquals("Genre: Nature", infoText(activity, R.id.info_genre));
        assertEquals("Path: kacer.wav", infoText(activity, R.id.info_path));
        assertTrue(activity.infoLoaded);
    }

    @Test
    public void trackWithoutTagsShowsTitleAndPathOnly() throws IOException {
        giveMedia();
        AudioplayerActivity activity = launch(PlaylistStatus.SAVED).get();
        // Cucak Ijo has no tags, so the labels keep their prefixes with empty values while title
        // and path come from the playlist.
        longPress(activity, 2);
        assertEquals("Title: Cucak Ijo", infoText(activity, R.id.info_title));
        assertEquals("Artist: ", infoText(activity, R.id.info_artist));
        assertEquals("Path: cucak_ijo.wav", infoText(activity, R.id.info_path));
    }

    @Test
    public void remoteTrackNotDownloadedGivesNoInfo() throws IOException {
        giveMedia();
        AudioplayerActivity activity = launch(PlaylistStatus.SAVED).get();
        // The remote track has no local file yet, so a toast replaces the info dialog.
        longPress(activity, 3);
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getDialogById(2));
    }

    @Test
    public void tapDownloadsARemoteTrackAndPlaysItThenTheMenuDeletesIt() throws IOException {
        giveMedia();
        HttpServer server = serveRemoteTrack(new AtomicBoolean());
        try {
            AudioplayerActivity activity = launch(PlaylistStatus.SAVED).get();
            assertEquals("Not downloaded", state(activity, 3));
            downloadAndPlay(activity);
            File file = new File(AudioService.getCachedPath(PlaylistManager.getCurrentPlaylist().items.get(3)));
            // The downloaded track sits in the app's cache dir under audio.
            assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio"), file.getParentFile());
            assertTrue(file.exists());
            assertEquals("Downloaded", state(activity, 3));

            StoreLinkTest.tapMenuItem(activity, R.id.menu_delete_download);
            // Waits for both the file removal and the cell's state to return to Not downloaded.
            AppHost.runUntil(() -> !file.exists() && state(activity, 3).equals("Not downloaded"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadGoesOnAfterThePageIsLeft() throws IOException {
        giveMedia();
        // Slow answers keep the download running while the page is destroyed.
        HttpServer server = serveRemoteTrack(new AtomicBoolean(true));
        List<Intent> downloaded = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.DOWNLOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            ActivityController<AudioplayerActivity> page = launch(PlaylistStatus.SAVED);
            // getInstance keys on the application context, so this receiver outlives the destroyed
            // page.
            LocalBroadcastManager.getInstance(page.get()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    downloaded.add(intent);
                }
            }, filter);
            ((RecyclerView) page.get().findViewById(R.id.track_grid)).getChildAt(3).performClick();
            AppHost.runUntil(() -> state(page.get(), 3).equals("Downloading…"));
            page.pause().stop().destroy();
            // Exactly one DOWNLOADED arrives with no page open, so the download finished on its
            // own.
            AppHost.runUntil(() -> downloaded.size() == 1);

            // The new page finds the track downloaded and plays it, waiting on index 3 without a
            // tap.
            AudioplayerActivity again = launch(PlaylistStatus.SAVED).get();
            assertEquals("Downloaded", state(again, 3));
            AppHost.runUntil(() -> AudioService.isPlaying() && AudioService.getPlayingIndex() == 3);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tapAgainCancelsTheDownloadAndTheNextTapDownloadsAndPlays() throws IOException {
        giveMedia();
        AtomicBoolean slow = new AtomicBoolean(true);
        HttpServer server = serveRemoteTrack(slow);
        List<Intent> cancelled = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.CANCELLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            AudioplayerActivity activity = launch(PlaylistStatus.SAVED).get();
            LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    cancelled.add(intent);
                }
            }, filter);
            File audio = new File(activity.getCacheDir(), "audio");
            RecyclerView grid = activity.findViewById(R.id.track_grid);
            grid.getChildAt(3).performClick();
            // The audio directory already holds one file, the partial download.
            AppHost.runUntil(() -> audio.list().length == 1 && state(activity, 3).equals("Downloading…"));

            // A tap on a track that is downloading cancels it.
            grid.getChildAt(3).performClick();
            // Reported at the cancel, then once more when the transfer stops at its next step
            AppHost.runUntil(() -> cancelled.size() == 2);
            // The partial file is gone after the cancel.
            assertEquals(0, audio.list().length);
            assertEquals("Download cancelled", state(activity, 3));

            // Fast answers let the next tap download the whole track at once.
            slow.set(false);
            downloadAndPlay(activity);
            assertEquals("Downloaded", state(activity, 3));
        } finally {
            server.stop(0);
        }
    }
}
