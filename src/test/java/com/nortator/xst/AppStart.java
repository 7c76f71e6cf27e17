/*
 * Runs the app's cold start under Robolectric and records the result. The class setup starts the
 * test API server and prints its address. The test then builds the splash screen and moves the
 * main looper's clock past the splash delay. It builds whichever activity the splash started,
 * using that same Intent, and waits for its first answers. It prints every visible text, then
 * draws the decor view into a bitmap and writes it as a PNG, drawing twice so the second frame
 * shows the rows after endAnimations has cleared them.
 */
package com.nortator.xst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.procalendar.ProApplication;
import com.nortator.share.activity.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -B test -Pstart): the API stand-in, then the manifest's launcher under Robolectric with the
 * real ProApplication, the splash delay, and the screen it opens; prints that screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = ProApplication.class)
public class AppStart {

    @BeforeClass
    public static void server() {
        System.out.println("API stand-in: " + TestSupport.server());
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gives the looper 1600 ms of its own clock; the splash's delayed start must fall inside
        // it, or getNextStartedActivity returns null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class comes from the Intent's component, so whatever screen the splash chose is
        // built, and the same Intent passes on its extras.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // More than eight visible texts is taken to mean the first answers have been bound;
        // waitUntil fails after fifteen wall-clock seconds.
        TestSupport.waitUntil("the first answers", () -> TestSupport.texts(home).size() > 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("Resumed: " + home.getClass().getName());
        for (String text : TestSupport.texts(home)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        View root = home.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws on a zero width or height, so
        // the view must have been laid out by now.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        endAnimations(root);
        // The second draw overwrites the same bitmap, now with no animation transform applied.
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect; the relative path resolves
            // against the working directory, and target must already exist.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }

    /** The first frame starts the lists' fade-in; the shot shows the rows as they are once it has ended. */
    private static void endAnimations(View view) {
        // Removing the running Animation makes the view draw untransformed; the recursion then
        // applies this to every descendant, depth first.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
