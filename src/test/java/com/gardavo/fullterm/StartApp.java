/*
 * Boots the app the way a launcher would, following whatever activity the manifest marks as the
 * launcher rather than a fixed class. After queued main-thread work has run, it draws the whole
 * window into a bitmap and writes it to disk as a PNG.
 */
package com.gardavo.fullterm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts FullTermApplication and the
 * manifest's launcher activity, then saves the window as target/fullterm-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the class by name from the intent keeps this working for any launcher
        // activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs queued main-thread work so the screen is drawn in its settled state.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, which follows the screen set in @Config.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes this draw real pixels into the bitmap.
        window.draw(new Canvas(bitmap));
        // This is a relative path, so the file lands under target in the working directory, and
        // that folder must already exist or the stream fails to open.
        File screenshot = new File("target/fullterm-start.png");
        FileOutputStream out = new FileOutputStream(screenshot);
        // PNG is lossless, so the quality value has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot saved to " + screenshot.getAbsolutePath());
    }
}
