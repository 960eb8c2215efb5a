/*
 * Runs the app's start-up chain under Robolectric with CloudServer on port 18096, then draws the
 * screen it reaches to a PNG. Each pass builds the activity named by the current intent, lets
 * three seconds of main-looper time pass so delayed transitions fire, and takes the next intent
 * that activity started. The loop stops at MainActivity or when an activity starts nothing, and
 * the last activity built is the one drawn.
 */
package com.norribex.dt_96_english;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.CloudServer;

/**
 * Starts the app as a launcher would, with the cloud stand-in (stubs/server) listening where the
 * app's server_url setting points: the manifest's launcher activity, then every screen it opens,
 * until MainActivity shows; its screen is saved as target/start.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(18096);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // activity starts as null, so the first pass runs whenever a launch intent exists.
        while (intent != null && !(activity instanceof MainActivity)) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("started " + cls.getSimpleName());
            // idleFor advances the paused main looper's clock, so anything posted with a delay of
            // up to three seconds runs before the next intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the qualifiers give a 360 by 640 dp
        // screen at xhdpi, twice the baseline density, so 720 by 1280 pixels, and NATIVE graphics
        // mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
        server.stop();
    }
}
