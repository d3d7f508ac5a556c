/*
 * Starts whichever activity the package manager's launch intent names, as the system would, and
 * checks that it is LoginActivity. It then draws that activity's window into a bitmap and writes
 * it as a PNG under target/screenshots. StandInRunner starts the server before the test, and
 * GraphicsMode NATIVE makes Robolectric paint real pixels, so the file shows the screen.
 */
package com.solrelix.solrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in back end (by the runner), then the launcher activity as the system starts
 * it, with a picture of its first screen written to target/screenshots/start.png.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsSignInScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The class comes from the intent's component, so a change of launcher in the manifest
        // makes the assertion below fail.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(LoginActivity.class, activity.getClass());

        View decor = activity.getWindow().getDecorView();
        // The decor view has its laid-out size after setup(), and the bitmap takes exactly that
        // size.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when it cannot encode, so the assertion catches an image that
            // was not written.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("start screen: " + png.getAbsolutePath());
    }
}
