/*
 * Provides the shared fixtures for the app's Robolectric tests. Before each test a phone is set up
 * through host.Device. An optional local app-list server is started, and its address is published
 * through the applist.url system property that the tests point the app at. After each test the
 * property is cleared and the server is stopped. The rest are helpers: ones that control the
 * simulated clock and main looper, ones that dispatch clicks and touch gestures, ones that make
 * PNG and JPEG test images, and a pixel colour check that tolerates JPEG loss.
 */
package top.app.selfiecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import host.AppListServer;
import host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Each test runs on the phone that host.Device sets up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * NAMES, PACKAGES and COLORS are parallel, so entry i of each describes the same served app.
     * At most six apps can be served.
     */
    static final String[] NAMES = {"One", "Two", "Three", "Four", "Five", "Six"};
    static final String[] PACKAGES = {"app.one", "app.two", "app.three", "app.four", "app.five", "app.six"};
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    AppListServer server;

    @Before
    public void setUpDevice() {
        Device.setUp();
    }

    /** Starts an app-list server and points the app's address at it. */
    void startAppListServer() throws IOException {
        server = new AppListServer();
        // The property is global to the JVM, so stopAppListServer has to clear it, or a later test
        // would still point at a stopped server.
        System.setProperty("applist.url", server.url());
    }

    @After
    public void stopAppListServer() {
        System.clearProperty("applist.url");
        // server is set only by startAppListServer, so tests that never start one skip the stop.
        if (server != null) {
            server.stop();
        }
    }

    /** Has the server list the first count apps, each with an icon of its colour. */
    void serveApps(int count) throws Exception {
        String[] names = new String[count];
        String[] packages = new String[count];
        byte[][] icons = new byte[count][];
        // Taking the first count entries means serveApps(2) lists One and Two, with red and green
        // icons.
        for (int i = 0; i < count; i++) {
            names[i] = NAMES[i];
            packages[i] = PACKAGES[i];
            icons[i] = png(COLORS[i]);
        }
        server.setApps(names, packages, icons);
    }

    static void idleFor(long millis) {
        // idleFor moves the clock forward the whole span at once and runs every task due by the
        // end, so a repeating task can run several times in one call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper's tasks one by one, each at its time, for millis. Unlike idleFor, this
     * lets an animation's frames come one at a time.
     */
    static void runFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        // A next-task time of zero means nothing is queued, which ends the loop. Tasks due after
        // end are left for a later call.
        while (looper.getNextScheduledTaskTime().toMillis() > 0 && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
        // runOneTask moves the clock only as far as each task's time, so this moves it the rest of
        // the way to end. With a tick at 1000, runFor(1100) runs that tick and then stops the
        // clock at 1100.
        ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the shown view whose text is text, as a tap would. */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case. The first
        // match is clicked, and no match throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A small PNG of one colour. */
    static byte[] png(int color) {
        // An 8 by 8 bitmap filled with one colour and stored as PNG, which is lossless, so the
        // served icon keeps its exact colour.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A quick horizontal swipe across the screen, from x fromX to x toX. */
    static void swipe(Activity activity, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        // All three events use y 60 and the same down time. Moving to the midpoint after 20 ms and
        // lifting after 40 ms makes the gesture fast enough to count as a fling.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 60, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 60, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 60, 0));
    }

    static <T> T field(Object object, String name) {
        // Reads a private field by reflection. The result is cast to whatever type the caller
        // expects, so a wrong type fails only when the value is used.
        return ReflectionHelpers.getField(object, name);
    }

    /** A width x height JPEG whose quadrants are red, green (top), blue and yellow (bottom). */
    static byte[] jpeg(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i%2 picks the column and i/2 picks the row. For 80 by 40, i=3, yellow, fills from
            // (40,20) to (80,40). The multiplication happens before the division by two, so odd
            // sizes put the extra pixel on the right and the bottom.
            canvas.drawRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Even at quality 100 JPEG is lossy, which is why colorAt compares against thresholds
        // rather than exact colours.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Writes a jpeg(width, height) to path under external storage. */
    static File jpegFile(String path, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Missing parent folders are created first, and an existing file at the path is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(width, height));
        }
        return file;
    }

    /** The name of the pure colour nearest to the pixel: red, green, blue, yellow or other. */
    static String colorAt(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // A channel above 160 counts as on. Yellow means red and green on with blue off, and each
        // pure colour needs the other two channels off, so white, black or a mixed pixel gives
        // "other".
        boolean r = Color.red(pixel) > 160, g = Color.green(pixel) > 160, b = Color.blue(pixel) > 160;
        return r && g && !b ? "yellow" : r && !g && !b ? "red" : g && !r && !b ? "green" : b && !r && !g ? "blue" : "other";
    }
}
