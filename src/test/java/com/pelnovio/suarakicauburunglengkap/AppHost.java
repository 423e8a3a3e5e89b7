package com.pelnovio.suarakicauburunglengkap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Stands in for Android's service launching under Robolectric, which only records the intents
 * that the app starts and binds: each service is created when it is first started or bound and
 * handed its intents or binds, a started service that stops itself is destroyed, so is a bound
 * one that nothing started once it is unbound, and the main looper runs until a condition holds.
 */
final class AppHost {
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final Set<String> bound = new HashSet<>();
    /** Each running service's last start id; as on Android, a new instance counts from 1. */
    private static final Map<String, Integer> startIds = new HashMap<>();

    private AppHost() {
    }

    /** Launches the app's page with its bound AudioCacheService. */
    static ActivityController<AudioplayerActivity> launchPage() {
        serveBinding(new Intent(RuntimeEnvironment.getApplication(), AudioCacheService.class));
        return Robolectric.buildActivity(AudioplayerActivity.class).setup();
    }

    /**
     * Starts each service that the app asked for since the last call, creating it when it is not
     * running, and destroys the services that stopped themselves or that were unbound.
     */
    static void startRequestedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Robolectric records each bindService as a started service too; the app's binds
            // carry no action, and a bind starts nothing.
            if (!bound.contains(name) || intent.getAction() != null) {
                service(intent).onStartCommand(intent, 0, startIds.merge(name, 1, Integer::sum));
                destroySelfStoppedServices();
            }
        }
        destroySelfStoppedServices();
        // The app binds one service; once its last binding is gone, it ends unless it was started
        if (!shadowOf(app).getUnboundServiceConnections().isEmpty() && shadowOf(app).getBoundServiceConnections().isEmpty()) {
            for (String name : bound) {
                if (!startIds.containsKey(name)) {
                    services.remove(name).destroy();
                }
            }
            bound.clear();
        }
    }

    /**
     * Does what Android does with a started service that stops itself: stopSelf() stops it, and
     * stopSelf(startId) only when startId is the last start id it was given. A stopped service is
     * destroyed, so that its next start creates a new instance; a bound one is not stopped.
     */
    private static void destroySelfStoppedServices() {
        Iterator<Map.Entry<String, ServiceController<? extends Service>>> entries = services.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ServiceController<? extends Service>> entry = entries.next();
            ShadowService shadow = shadowOf(entry.getValue().get());
            if (bound.contains(entry.getKey()) || !shadow.isStoppedBySelf()) {
                continue;
            }
            // The shadow keeps only its last stop; it is cleared here, so that the next is seen.
            // stopSelf() leaves the id at 0, and start ids begin at 1.
            int stopSelfId = shadow.getStopSelfId();
            ReflectionHelpers.setField(shadow, "selfStopped", false);
            ReflectionHelpers.setField(shadow, "stopSelfId", 0);
            if (stopSelfId == 0 || stopSelfId == startIds.get(entry.getKey())) {
                entry.getValue().destroy();
                entries.remove();
                startIds.remove(entry.getKey());
            }
        }
    }

    /**
     * Hands the binder of the service that intent names to each bindService, as Android would;
     * the app binds its services only, so starts of that service are not handed on.
     */
    static void serveBinding(Intent intent) {
        bound.add(intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service(intent).onBind(intent));
    }

    /** The service that intent names, created on first use. */
    @SuppressWarnings("unchecked")
    private static Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return controller.get();
    }

    /** Runs the started services and the main looper until condition holds, for 10 s at most. */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            startRequestedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Ends a test: destroys the services, and drops the app's static state, which outlives the
     * test's Application (the playlists, the registered cache maps, and LocalBroadcastManager
     * with the receivers of the test's activities).
     */
    static void reset() {
        stopServices();
        PlaylistManager.setCurrentPlaylist(null);
        AudioService.onPlaylistLoaded(null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Destroys the services started so far. */
    static void stopServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        bound.clear();
        startIds.clear();
    }
}
