/*
 * Walks a chain of at most ten activities, starting from SplashScreenActivity. Each activity is
 * built with the intent the previous one started. The main looper is idled in 100 ms steps until
 * that activity starts another one or finishes. Its decor view is then saved as a PNG. The chain
 * ends after the tenth screen, or when a screen starts nothing within about five seconds.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: plays the host's part. Robolectric creates the
 * Application from the manifest; this opens the launcher, lets each screen run, draws it to
 * target/screens/NN-Name.png and opens the screen it starts next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Restarted before the first screen so every request in the chain reaches the same fresh
        // StandInServer; it is stopped at the end.
        StandInServer.restart();
        File dir = new File("target/screens");
        dir.mkdirs();
        // A full component name is set so that the class lookup below works for the first screen
        // in the same way as for the screens that follow.
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.vellaren.myindomaret", SplashScreenActivity.class.getName());
        // n numbers the image files from 01; the cap of ten ends a chain in which screens keep
        // starting one another.
        for (int n = 1; next != null && n <= 10; n++) {
            // asSubclass throws a ClassCastException if the started intent names a class that is
            // not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs the activity through create to resume and makes it visible, so its
            // views are laid out before they are drawn.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            Activity activity = controller.get();
            // Cleared so that the wait below looks only for what this activity starts.
            next = null;
            // Up to 50 rounds of 100 ms. The sleep gives background tasks real time to run, and
            // idle() runs whatever they posted back to the main thread.
            for (int i = 0; i < 50 && next == null && !activity.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Drawn after the wait so that loaded data is on screen; the third screen, for
            // example, becomes "03-" plus its simple class name plus ".png".
            draw(activity.getWindow().getDecorView(), new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName())));
            System.out.println("screen " + n + ": " + cls.getSimpleName());
            // If the activity was already finishing after setup, the wait loop never ran, so
            // anything started during setup is picked up here.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        StandInServer.stop();
    }

    private static void draw(View view, File file) throws Exception {
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
