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
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Stands in for Android's service launching under Robolectric, which only records the intents
 * that the app starts and binds: each service is created once and handed its intents or binds,
 * and the main looper runs until a condition holds.
 */
final class AppHost {
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final Set<String> bound = new HashSet<>();
    private static int startId;

    private AppHost() {
    }

    /** Launches the app's page with its bound AudioCacheService. */
    static ActivityController<AudioplayerActivity> launchPage() {
        serveBinding(new Intent(RuntimeEnvironment.getApplication(), AudioCacheService.class));
        return Robolectric.buildActivity(AudioplayerActivity.class).setup();
    }

    /** Creates (once) and starts each service that the app asked for since the last call. */
    static void startRequestedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric records each bindService as a started service too; a bind starts nothing.
            if (!bound.contains(intent.getComponent().getClassName())) {
                service(intent).onStartCommand(intent, 0, ++startId);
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
    }
}
