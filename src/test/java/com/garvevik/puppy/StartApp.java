package com.garvevik.puppy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: the README's start command. Starts the app under Robolectric as the host and writes
 * its window to target/screen.png; with -Dtap=N, taps the thumbnail at position N first and writes
 * the screen that the tap opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Gallery53682Test.startApp();
        String tap = System.getProperty("tap");
        if (tap != null) {
            Gallery53682Test.cell(activity, Integer.parseInt(tap)).performClick();
            activity = Gallery53682Test.start(shadowOf(activity).getNextStartedActivity());
            ImageView photo = activity.findViewById(R.id.photo);
            Gallery53682Test.idleUntil(() -> photo.getTag() == null);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
