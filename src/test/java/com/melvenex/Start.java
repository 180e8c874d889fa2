package com.melvenex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvenex.bullionPart.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import servicestub.ServiceStandIn;

/**
 * The start (README): runs the service stand-in on this machine, points the app's service
 * addresses at it, launches the launcher under Robolectric, lets the app poll for a few seconds,
 * then prints the texts that the screen shows and writes a PNG screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1600dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("melvenex.port", 8095);
        int socketPort = Integer.getInteger("melvenex.socket.port", 8096);
        ServiceStandIn service = ServiceStandIn.start(port, socketPort);
        System.setProperty("melvenex.service", "http://127.0.0.1:" + port);
        System.setProperty("melvenex.socket", "ws://127.0.0.1:" + socketPort);
        try {
            ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = launcher.get();
            View root = activity.getWindow().getDecorView();
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(200);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("=== the screen shows ===\n" + texts);
            // The marquee moves as frames are drawn: draw one, let it run, then take the picture.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = System.getProperty("screenshot", "target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: " + file + " ===");
            // Stops the polling before the service goes.
            launcher.pause().stop().destroy();
            Thread.sleep(500);
        } finally {
            service.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
