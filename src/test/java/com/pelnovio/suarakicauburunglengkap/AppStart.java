package com.pelnovio.suarakicauburunglengkap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the app in Robolectric, its host here: launches AudioplayerActivity, runs it until its
 * playlist shows, plays the first track and long-presses it for its track info, then taps the
 * remote track, which is downloaded from a local server (with its notification) and plays. Prints
 * the screens' texts and saves the windows as target/AudioplayerActivity.png,
 * target/TrackInfo.png and target/Downloaded.png.
 * Robolectric's MediaPlayer and MediaMetadataRetriever stand in for the device's; the run gives
 * them the tracks' duration and the first track's tags.
 * Not a test that surefire picks up by itself: run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        AudioplayerActivityTest.giveMedia();
        Activity activity = AppHost.launchPage().get();
        AppHost.runUntil(() -> !AudioplayerActivityTest.gridTitles(activity).isEmpty());
        RecyclerView grid = activity.findViewById(R.id.track_grid);
        grid.getChildAt(0).performClick();
        AppHost.runUntil(AudioService::isPlaying);
        show(activity.getWindow().getDecorView(), "AudioplayerActivity");
        AudioplayerActivityTest.longPress(activity, 0);
        show(shadowOf(activity).getDialogById(2).getWindow().getDecorView(), "TrackInfo");
        shadowOf(activity).getDialogById(2).dismiss();

        NotificationManager notifications = activity.getApplication().getSystemService(NotificationManager.class);
        IntentFilter downloading = new IntentFilter("com.pelnovio.suarakicauburunglengkap.AudioCache.broadcast.DOWNLOADING");
        downloading.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                    System.out.println("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
                }
            }
        }, downloading);
        HttpServer server = AudioplayerActivityTest.serveRemoteTrack(new AtomicBoolean());
        try {
            AudioplayerActivityTest.downloadAndPlay(activity);
        } finally {
            server.stop(0);
        }
        show(activity.getWindow().getDecorView(), "Downloaded");
        AppHost.reset();
    }

    static void show(View decor, String name) throws IOException {
        System.out.println("== " + name);
        printTexts(decor, "  ");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/" + name + ".png");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
