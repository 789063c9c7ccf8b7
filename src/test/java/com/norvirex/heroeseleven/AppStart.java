package com.norvirex.heroeseleven;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the server stand-in, then the launcher activity as a device
 * would, follows the activities it starts, prints the screen the user sees and saves it as
 * target/screen.png. Not part of the test run (surefire picks only *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * NATIVE graphics mode makes draw produce real pixels for the PNG.
     */
    @Test
    public void start() throws Exception {
        AppRunner.boot();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity screen = AppRunner.launch(launcher);
        // Follows each activity that is started until none comes within start.wait ms (default
        // 8000). The final wait always runs to its full timeout.
        for (Activity next; (next = AppRunner.followNext(Long.getLong("start.wait", 8000))) != null; ) {
            screen = next;
        }
        // The condition never holds. This only idles for 1.5 s so late responses and posted UI
        // updates land before the screen is read.
        AppRunner.waitFor(() -> false, 1500);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppRunner.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // The decor view has no window size here, so it is sized and laid out at 1080x1920 before
        // draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
