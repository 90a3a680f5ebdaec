/*
 * Walks the app from its launch screen through the activities each screen opens, at most three
 * hops past the first. Each screen is recorded as printed text and a PNG. The stub server is
 * stopped in a finally block, so a failed launch still releases it.
 */
package com.mobile.btyouxi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.btyouxi.activity.StartActivity;
import com.mobile.btyouxi.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. Starts the stub server, points the proxy at it, mounts the
 * storage, launches StartActivity and follows each activity it starts, printing what each screen
 * shows and drawing it to target/screens/<Activity>.png. Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        StubServer stub = StubServer.startAsProxy();
        // Mounts storage, reports Wi-Fi and serves the login service's binder before any activity
        // starts.
        TestSupport.deviceOnWifi();
        try {
            Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            show(activity, 3000);
            // Three hops cap the walk. Each hop waits up to 15 s of real time while the looper
            // clock advances.
            for (int hop = 0; hop < 3; hop++) {
                Intent next = TestSupport.awaitNextActivity(activity, 15000);
                // If no activity starts in time, the walk ends early.
                if (next == null) {
                    break;
                }
                // The next screen is built from the captured intent, so it sees the same extras.
                // Class.forName resolves the component's class name.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(activity, 5000);
            }
        } finally {
            stub.stop();
        }
    }

    /** Lets the screen load, then prints its texts and draws it. */
    private static void show(Activity activity, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper by 50 ms of posted time for each 50 ms of real sleep, so
            // both timers and background threads get to run. 3000 ms gives about 60 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        // A fixed, exact 480x800 size gives every screen the same layout and picture size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + texts);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // GraphicsMode NATIVE on the class makes this draw real pixels into the bitmap.
        decor.draw(new Canvas(picture));
        File dir = new File("target/screens");
        dir.mkdirs();
        // try-with-resources closes the file even if compression fails. The quality of 100 is
        // ignored for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Both INVISIBLE and GONE views are skipped, with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Setting the "views" system property to any value adds one line per view with its class,
        // resource name, screen position and size.
        if (System.getProperty("views") != null) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            // Ids of 0 or less, such as View.NO_ID, print an empty name instead of looking up a
            // resource.
            texts.append("    <").append(view.getClass().getSimpleName()).append(' ').append(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "").append(' ').append(at[0]).append(',').append(at[1]).append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(">\n");
        }
        // Empty texts are left out. Lines follow a depth-first walk of the view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
