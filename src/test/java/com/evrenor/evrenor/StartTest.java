/*
 * Two Robolectric tests of the splash screen, each calling StandIn.start() before any activity is
 * built. The first resolves the launcher activity from the package manager, lets six simulated
 * seconds pass on its main looper, and checks that LoginActivity was started and the splash screen
 * finished. It then builds LoginActivity from that intent and renders its window offscreen to a
 * PNG. The second pauses the splash screen during the wait and checks that it starts the login
 * screen exactly once, only after it resumes.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the manifest's launcher activity, with no stored token, routes to the login
 * screen. The README's start command runs this test: it prints the screen reached and saves its
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherWithoutTokenReachesLogin() throws Exception {
        StandIn.start();
        // The launcher is read from the manifest rather than named, so the test follows whatever
        // activity is declared there; launch is null when none is declared, and the next line then
        // throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // idleFor advances the looper's clock by six seconds and runs every task that falls due
        // within it, including delayed posts.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the splash screen closes, so back does not return to it
        assertTrue(splash.isFinishing());

        Activity reached = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View root = reached.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360x640dp screen at xhdpi, which is density 2: 360
        // × 2 = 720 and 640 × 2 = 1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // draw renders the tree that was measured and laid out above; if those steps were skipped,
        // the views would have zero size and draw nothing.
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must already exist,
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + ", reached " + reached.getClass().getSimpleName()
                + "; screenshot: target/start.png");
    }

    @Test
    public void pausedSplashRoutesOnceAfterItResumes() {
        StandIn.start();
        // setup() runs create, start and resume, and pause() then leaves the splash screen paused
        // before the clock is advanced.
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().pause();
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        splash.resume();
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this second null proves the
        // login screen was started only once.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
