/*
 * Drives the app through Robolectric from StartActivity onward. The splash is built and drawn, and
 * its private worker thread is awaited. Then each Intent the application recorded becomes an
 * activity of the named class, built with that Intent, drawn and text-dumped. The write and
 * collectTexts helpers share screenCount, which both numbers the output files and bounds the loop.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichvietlite.StartActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: StartActivity with the server stand-in running, the splash let
 * to finish, then each screen the app starts, each written as a PNG plus its visible texts into
 * launch-output/. Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private final File out = new File("launch-output");
    /**
     * Incremented once per written screen. The splash makes it 1, so the loop below writes at most
     * nine further screens.
     */
    private int screenCount = 0;

    @Test
    public void launch() throws Exception {
        out.mkdirs();
        // Reading TestServer.server here initialises TestServer's static state before any activity
        // is built.
        System.out.println("Server stand-in at " + TestServer.server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property is set to "true" (in any case),
        // so without -Dlaunch.monthStarting the preference is false.
        LichUtils.setPrefBoolean(app, "month_starting", Boolean.getBoolean("launch.monthStarting"));

        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        write(splash);
        // The splash's private worker thread is joined for at most 20 seconds before the started
        // Intents are read. On a timeout the run just continues.
        Thread worker = (Thread) field(splash, "workerThread");
        worker.join(20_000);
        // Returns and removes the oldest Intent the application started, or null once none are
        // left, which ends the loop.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && screenCount < 10) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            write(activity);
            next = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Screens written to " + out.getAbsolutePath());
    }

    private void write(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++screenCount, activity.getClass().getSimpleName());
        // Bitmap.createBitmap rejects a width or height of 0, so an unmeasured decor view still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter texts = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            texts.println(activity.getClass().getName() + (activity.isFinishing() ? " (closed at once)" : ""));
            collectTexts(root, texts);
        }
        System.out.println("Screen " + name + (activity.isFinishing() ? " (closed at once)" : ""));
    }

    private void collectTexts(View view, PrintWriter texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException if the name is absent.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
