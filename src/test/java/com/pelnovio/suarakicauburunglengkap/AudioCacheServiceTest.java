/*
 * Exercises the audio cache service, the file downloader and the download helper against a local
 * HTTP server on a system-chosen port, whose contexts answer with the bundled kacer.wav, a 404, an
 * HTML page and a slow 8 MiB stream. Each test binds fresh service instances through bind, starts
 * downloads, cancels, deletes or saves, then waits with waitFor or AppHost.runUntil on the local
 * broadcasts that setUp's receiver collects, and asserts the files, cache items and foreground
 * state. Tests that need a reload put null for a.cache with putCacheMap before binding again.
 * tearDown destroys the services still listed, resets AppHost and stops the server and its
 * threads.
 */
package com.pelnovio.suarakicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action prefix of the cache's local broadcasts; setUp's filter and find both build each
     * action as this prefix plus a short name such as DOWNLOADED.
     */
    private static final String BROADCAST = "com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.";
    /**
     * Prefix of every extra key read here, so the source URL is read as EXTRA plus FROM_URI.
     */
    private static final String EXTRA = "com.pelnovio.suarakicauburunglengkap.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the receiver got, in arrival order; find returns the first match, so an
     * earlier broadcast of the same action and URL always wins over a later one.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * Every controller bind created; a test that ends a service early removes it from here first,
     * so tearDown does not destroy it a second time.
     */
    private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();
    /** The autoplay intents that the cache sent; AppHost leaves broadcasts to the app. */
    private final List<Intent> autoplays = new ArrayList<>();
    /**
     * Runs the HTTP handlers on their own threads, so answerSlowly's sleeps do not hold up other
     * requests; shutdownNow in tearDown interrupts any handler still sleeping.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;
    private byte[] track;
    /**
     * The Accept header of the latest kenari.wav request, written on a server thread and checked
     * by the first test.
     */
    private String accept;

    @Before
    public void setUp() throws IOException {
        // The expected body of every kenari.wav answer, compared byte for byte with the cached
        // file and used for the total-size checks.
        track = Files.readAllBytes(Paths.get("src/main/assets/kacer.wav"));
        // Port 0 lets the system pick a free port, which url reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/kenari.wav", exchange -> {
            accept = exchange.getRequestHeaders().getFirst("Accept");
            answer(exchange, 200, "audio/wav", track);
        });
        // An empty body makes answer send length -1, so this 404 carries no body.
        server.createContext("/missing.wav", exchange -> answer(exchange, 404, "text/plain", new byte[0]));
        // Status 200 with an HTML content type, so the ERROR this URL gets cannot come from its
        // status code.
        server.createContext("/page.wav", exchange -> answer(exchange, 200, "text/html; charset=utf-8", "<html></html>".getBytes()));
        server.createContext("/slow.wav", AudioCacheServiceTest::answerSlowly);
        server.start();

        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "STATUS_CHANGE", "SAVED", "LOADED"}) {
            filter.addAction(BROADCAST + name);
        }
        // An intent that carries a category only matches a filter that lists it, hence
        // CATEGORY_DEFAULT here and on the other filters.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        for (ServiceController<AudioCacheService> service : services) {
            service.destroy();
        }
        AppHost.reset();
        server.stop(0);
        // shutdownNow interrupts a handler still in answerSlowly, which then leaves through its
        // catch.
        serverThreads.shutdownNow();
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // sendResponseHeaders takes -1 for no body and 0 for a body of unknown length, so an empty
        // body must be sent as -1, never 0.
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Answers 8 MiB in 64 KiB chunks over about 2.5 s, so a download can be cancelled on the way. */
    static void answerSlowly(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        // Length 0 selects chunked transfer, so the client learns no total size before the stream
        // ends.
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < 128; i++) {
                // Each chunk is zeros; only its length matters.
                out.write(new byte[65536]);
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** A new AudioCacheService bound as an activity binds it, with the cache a.cache selected. */
    private AudioCacheService bind() {
        // create runs onCreate only; the service is then reached through its binder, as an
        // activity would reach it, and its controller is kept for tearDown.
        ServiceController<AudioCacheService> service = Robolectric.buildService(AudioCacheService.class).create();
        services.add(service);
        AudioCacheService cache = (AudioCacheService) ((ServiceBinder<?>) service.get().onBind(new Intent(app, AudioCacheService.class))).getService();
        // Every test works on the cache map named a.cache, which the save and load tests later
        // read back from its file.
        cache.selectCache("a.cache");
        return cache;
    }

    /** An autoplay intent that the test receives, whichever service AppHost runs meanwhile. */
    private PendingIntent autoplay() {
        // Each call registers one more receiver, so calling autoplay twice in a test would add
        // every autoplay intent twice.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                autoplays.add(intent);
            }
        }, new IntentFilter("autoplay"), Context.RECEIVER_NOT_EXPORTED);
        // The explicit package keeps the broadcast inside the app, matching the not-exported
        // receiver above.
        return PendingIntent.getBroadcast(app, 0, new Intent("autoplay").setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent waitFor(String action, String url) {
        AppHost.runUntil(() -> find(action, url) != null);
        // find runs again because runUntil gives back nothing; it returns the same first match
        // that ended the wait.
        return find(action, url);
    }

    /** The first broadcast of that action whose FROM_URI (FILE for ERROR) is url. */
    private Intent find(String action, String url) {
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(BROADCAST + action)
                    && url.equals(intent.getStringExtra(EXTRA + (action.equals("ERROR") ? "FILE" : "FROM_URI")))) {
                return intent;
            }
        }
        return null;
    }

    private String download(AudioCacheService cache) {
        // The true result only means the request was accepted; the path comes from the later
        // DOWNLOADED broadcast's TO_PATH.
        assertTrue(cache.download(url("kenari.wav"), false, true, null));
        return waitFor("DOWNLOADED", url("kenari.wav")).getStringExtra(EXTRA + "TO_PATH");
    }

    private long statusChanges(String url, CacheItem.ItemStatus status) {
        // Counts instead of finding, so the cancel test can wait first for one CANCELLED report of
        // the URL and then for a second.
        return broadcasts.stream().filter(intent -> intent.getAction().equals(BROADCAST + "STATUS_CHANGE")
                && url.equals(intent.getStringExtra(EXTRA + "FILE"))
                && status.name().equals(intent.getStringExtra(EXTRA + "STATUS"))).count();
    }

    @Test
    public void downloadCachesTheTrackAndSendsAutoplayThenItIsAlreadyInCache() throws IOException {
        AudioCacheService cache = bind();
        String url = url("kenari.wav");
        PendingIntent autoplay = autoplay();
        assertTrue(cache.download(url, false, true, autoplay));
        String path = waitFor("DOWNLOADED", url).getStringExtra(EXTRA + "TO_PATH");

        // Exactly one autoplay intent after the first download; the later ALREADY_IN_CACHE answer
        // is not checked for another.
        assertEquals(1, autoplays.size());
        assertEquals("audio/*", accept);
        // The cached file sits in the cache directory under the name getFileName derives from the
        // URL, and that directory is the app's cache dir plus audio.
        assertEquals(new File(cache.getCacheDirectory(), cache.getFileName(url)).getPath(), path);
        assertEquals(new File(app.getCacheDir(), "audio").getPath(), cache.getCacheDirectory());
        assertTrue(Arrays.equals(track, Files.readAllBytes(Paths.get(path))));
        assertTrue(cache.hasFile(url));
        assertEquals(CacheItem.ItemStatus.DOWNLOADED, cache.getItem(url).status);
        AudioCacheService service = services.get(0).get();
        // The foreground notification is stopped once the download has finished.
        assertTrue(shadowOf(service).isForegroundStopped());

        // A second download of the same URL is answered from the cache with the same path and
        // starts no foreground notification.
        assertTrue(cache.download(url, false, true, autoplay));
        assertEquals(path, waitFor("ALREADY_IN_CACHE", url).getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cancelledDownloadLeavesNoFile() {
        AudioCacheService cache = bind();
        String url = url("slow.wav");
        // slow.wav keeps the transfer running long enough to see the DOWNLOADING state and cancel
        // it.
        assertTrue(cache.download(url, false, false, null));
        String path = waitFor("DOWNLOADING", url).getStringExtra(EXTRA + "TO_PATH");
        AudioCacheService service = services.get(0).get();
        // While downloading, the service runs in the foreground under the
        // audio_download_notification id.
        assertEquals(R.id.audio_download_notification, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());

        cache.cancelDownload(url);
        // The first CANCELLED report comes from the cancel call itself.
        AppHost.runUntil(() -> statusChanges(url, CacheItem.ItemStatus.CANCELLED) == 1);
        // FileDownloader stops itself and AppHost destroys it; its download ends at the next
        // progress step and reports CANCELLED once more
        AppHost.runUntil(() -> statusChanges(url, CacheItem.ItemStatus.CANCELLED) == 2);
        // The partly written file at TO_PATH is removed, not left behind.
        assertFalse(new File(path).exists());
        assertFalse(cache.hasFile(url));
        assertEquals(CacheItem.ItemStatus.CANCELLED, cache.getItem(url).status);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void notFoundAndHtmlAnswersEndInError() {
        AudioCacheService cache = bind();
        // Both URLs go through the same checks: an ERROR whose message names the URL, an ERROR
        // item status and no file at the cache path.
        for (String url : new String[] {url("missing.wav"), url("page.wav")}) {
            assertTrue(cache.download(url, false, false, null));
            Intent error = waitFor("ERROR", url);
            assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").contains(url));
            assertEquals(CacheItem.ItemStatus.ERROR, cache.getItem(url).status);
            assertFalse(new File(cache.getFilePath(url)).exists());
        }
    }

    @Test
    public void deleteRemovesTheDownloadedFileOffline() {
        AudioCacheService cache = bind();
        String url = url("kenari.wav");
        String path = download(cache);

        // Clearing the active network shows that deleting a cached file needs no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(cache.deleteItem(url));
        assertEquals(path, waitFor("DELETED", url).getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.hasFile(url));
    }

    @Test
    public void savedCacheIsLoadedByANewServiceInstance() {
        String url = url("kenari.wav");
        String path = download(bind());
        // Waiting for SAVED before destroying makes sure the cache file holds the download.
        AppHost.runUntil(() -> broadcasts.stream().anyMatch(intent -> intent.getAction().equals(BROADCAST + "SAVED")));
        services.remove(0).destroy();
        // Putting null for a.cache drops the shared map, so the next instance must read the file,
        // which its LOADED broadcast reports.
        AudioCacheService.putCacheMap("a.cache", null);

        AudioCacheService cache = bind();
        AppHost.runUntil(() -> broadcasts.stream().anyMatch(intent -> intent.getAction().equals(BROADCAST + "LOADED")));
        assertTrue(cache.hasFile(url));
        assertEquals(path, cache.getFilePath(url));
        assertEquals(CacheItem.ItemStatus.DOWNLOADED, cache.getItem(url).status);
    }

    /** The status of key in the saved a.cache; null while that file is missing or half written. */
    private CacheItem.ItemStatus savedStatus(String key) {
        try {
            // IOException covers both a missing and a half-written file, so the polling loops
            // treat both as not saved yet.
            return AudioCacheMap.read(app, "a.cache").getItem(key).status;
        } catch (IOException e) {
            return null;
        }
    }

    @Test
    public void changeMadeWhileTheCacheIsSavingIsSavedWhenTheServiceEnds() throws InterruptedException {
        AudioCacheService cache = bind();
        // The loader finds no a.cache and answers ERROR
        AppHost.runUntil(() -> !broadcasts.isEmpty());
        // QUEUED is set before the save starts, so the first write holds it.
        cache.setItemStatus("kenari", CacheItem.ItemStatus.QUEUED);
        // Sends SAVE_CACHE straight to the bound instance; startRequestedServices then starts the
        // saver service it asked for.
        services.get(0).get().onStartCommand(new Intent("com.pelnovio.suarakicauburunglengkap.AudioCache.action.SAVE_CACHE"), 0, 1);
        AppHost.startRequestedServices();
        // The saver writes on its own thread; its SAVED waits on the main looper, which runs later
        do {
            Thread.sleep(10);
        } while (savedStatus("kenari") != CacheItem.ItemStatus.QUEUED);
        // DOWNLOADED is set only after the file already holds QUEUED, so only a later save can
        // record it.
        cache.setItemStatus("kenari", CacheItem.ItemStatus.DOWNLOADED);
        AppHost.runUntil(() -> broadcasts.stream().anyMatch(intent -> intent.getAction().equals(BROADCAST + "SAVED")));
        // Destroying the service must write the pending change; the next wait reads the file until
        // it shows DOWNLOADED.
        services.remove(0).destroy();
        AppHost.runUntil(() -> savedStatus("kenari") == CacheItem.ItemStatus.DOWNLOADED);
        AudioCacheService.putCacheMap("a.cache", null);

        // A fresh instance reads the file after the shared map is cleared, proving the change
        // reached disk.
        AudioCacheService next = bind();
        AppHost.runUntil(() -> broadcasts.stream().anyMatch(intent -> intent.getAction().equals(BROADCAST + "LOADED")));
        assertEquals(CacheItem.ItemStatus.DOWNLOADED, next.getItem("kenari").status);
    }

    @Test
    public void downloadOfAnotherCacheIsRecordedInItsFile() {
        AudioCacheService cache = bind();
        String url = url("kenari.wav");
        assertTrue(cache.download(url, false, true, autoplay()));
        // Switching to b.cache while the download still runs; the download must still be recorded
        // in a.cache.
        cache.selectCache("b.cache");

        String path = waitFor("DOWNLOADED", url).getStringExtra(EXTRA + "TO_PATH");
        assertTrue(new File(path).exists());
        // The selected b.cache has no item for the URL.
        assertFalse(cache.containsItem(url));
        assertEquals(1, autoplays.size());
        // Dropping the shared a.cache map makes selectCache load it from its file, where the
        // download was recorded.
        AudioCacheService.putCacheMap("a.cache", null);
        cache.selectCache("a.cache");
        AppHost.runUntil(() -> cache.hasFile(url));
        assertEquals(path, cache.getFilePath(url));
    }

    @Test
    public void downloaderNamesAFileInADirectoryAfterItsUrlAndOnlyACancelThatMatchesCancels() {
        String downloader = "com.pelnovio.suarakicauburunglengkap.FileDownloader.";
        IntentFilter filter = new IntentFilter(downloader + "broadcast.DOWNLOADED");
        filter.addAction(downloader + "broadcast.ERROR");
        filter.addAction(downloader + "broadcast.CANCELLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The same receiver also collects FileDownloader's own broadcasts, so broadcasts holds
        // only those in this test.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class).create();
        FileDownloader service = controller.get();
        File directory = new File(app.getCacheDir(), "tracks");
        // mkdirs returns true only when it created the directory, so it starts empty.
        assertTrue(directory.mkdirs());
        for (String path : new String[] {"kenari.wav", "missing.wav"}) {
            Intent intent = new Intent(app, FileDownloader.class);
            intent.putExtra(EXTRA + "FROM_URI", url(path));
            // TO_PATH names a directory; the file inside it is named after the URL's last segment,
            // as the DOWNLOADED check below shows for kenari.wav.
            intent.putExtra(EXTRA + "TO_PATH", directory.getPath());
            service.onStartCommand(intent, 0, 1);
            // A cancel for another URL, queued between the two downloads, cancels nothing
            Intent cancel = new Intent(downloader + "action.CANCEL", null, app, FileDownloader.class);
            cancel.putExtra(EXTRA + "FROM_URI", url("page.wav"));
            service.onStartCommand(cancel, 0, 2);
        }
        // Waits for one report per download, kenari.wav's DOWNLOADED first and then missing.wav's,
        // whatever its action.
        AppHost.runUntil(() -> broadcasts.size() >= 2);
        assertEquals(downloader + "broadcast.DOWNLOADED", broadcasts.get(0).getAction());
        assertEquals(new File(directory, "kenari.wav").getPath(), broadcasts.get(0).getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(url("missing.wav"), broadcasts.get(1).getStringExtra(EXTRA + "FROM_URI"));

        // A cancel with no extras cancels whatever runs
        service.onStartCommand(new Intent(downloader + "action.CANCEL", null, app, FileDownloader.class), 0, 3);
        AppHost.runUntil(() -> broadcasts.size() >= 3);
        // The third broadcast is CANCELLED though both downloads had already reported.
        assertEquals(downloader + "broadcast.CANCELLED", broadcasts.get(2).getAction());
        controller.destroy();
    }

    @Test
    public void progressIsReportedEveryThresholdBytes() throws IOException {
        List<Long> progress = new ArrayList<>();
        // A one-element array holds the total so the anonymous listener can set it.
        long[] total = new long[1];
        File file = new File(app.getCacheDir(), "track.wav");
        DownloadUtils.download(url("kenari.wav"), file, null, Collections.singletonList("text/html"), new DownloadUtils.ProgressListener() {
            @Override
            public int getUpdateThreshold() {
                // With a threshold of 1000 a report comes at each full 1000 bytes; for a track of,
                // say, 2500 bytes that gives 1000 and 2000 but no report at 2500.
                return 1000;
            }

            @Override
            public boolean onProgress(long downloadedBytes) {
                progress.add(downloadedBytes);
                return false;
            }

            @Override
            public void setTotalBytes(long totalBytes) {
                total[0] = totalBytes;
            }
        });
        // So the list holds exactly those two steps only while kacer.wav is from 2000 to 2999
        // bytes long.
        assertEquals(Arrays.asList(1000L, 2000L), progress);
        assertEquals(track.length, total[0]);
        assertEquals(track.length, file.length());
    }
}
