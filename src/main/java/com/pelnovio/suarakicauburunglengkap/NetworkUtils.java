package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The platform's connectivity state; AudioCacheService.onCreate hands it the app's context. */
public final class NetworkUtils {
    private static Context context;

    private NetworkUtils() {
    }

    static void init(Context context) {
        NetworkUtils.context = context.getApplicationContext();
    }

    /** Whether the active network is connected. */
    static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
