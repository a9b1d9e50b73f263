/*
 * Drives the Photoshare screen under Robolectric. Each test writes a small JPEG and opens the
 * screen on its URI. Some tests also install fake packages or have the local app-list server
 * answer with a chosen list. Clicks on buttons, slots and dialog cells are checked through the
 * intents the screen starts, its toasts, its result code and whether the picture file still exists
 * after destroy. Photoshare keeps the fetched names, packages, icon addresses and bitmaps in
 * static fields, so they are reset before every test and each open() loads them again. The checks
 * made right after open() expect the list to be loaded already.
 */
package top.app.selfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;

import host.AppListServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class PhotoshareTest extends AppTestBase {
    /**
     * Written by open(). The close tests check whether the screen kept or deleted this file after
     * destroy.
     */
    private File picture;
    /**
     * Kept so a test can drive pause, stop and destroy on the latest screen. Each open() replaces
     * it without destroying the previous screen.
     */
    private ActivityController<Photoshare> controller;
    /**
     * The latest opened screen. text(), icon() and chosen() all read from it, so a reopen changes
     * what they see.
     */
    private Photoshare activity;

    @Before
    public void startServer() throws Exception {
        // These lists are static, so without this reset one test's apps would still show in the
        // next. The zero-length bitmap array lets the 16-app test see the screen replace it with
        // one sized to the list.
        Photoshare.appNames = new ArrayList<>();
        Photoshare.packageNames = new ArrayList<>();
        Photoshare.iconUrls = new ArrayList<>();
        Photoshare.iconBitmaps = new Bitmap[0];
        startAppListServer();
    }

    private Photoshare open() throws Exception {
        picture = jpegFile("selfie camera/shared.jpg", 40, 40);
        return open(Uri.fromFile(picture));
    }

    private Photoshare open(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photoshare.class).setData(uri);
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // shown before any click or check.
        controller = Robolectric.buildActivity(Photoshare.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    private ShadowPackageManager packages() {
        // The shadow lets tests register installed packages and intent resolutions, which the
        // screen's own PackageManager calls then see.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only packageName is set. That is enough for the screen to treat the app as installed, as
        // the Facebook and Instagram cases show.
        packages().installPackage(info);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Bitmap icon(int id) {
        // Needs a BitmapDrawable. A slot holding one with a null bitmap gives null here. A slot
        // with no drawable at all makes getBitmap throw, so that case reads getDrawable directly.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private Intent chosen() {
        // Takes the next intent the screen started, which must be a chooser, and unwraps the
        // intent it offers. The chooser's own extras are not checked.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * One screen handles share, Instagram, Facebook and save in turn. Only Facebook is installed,
     * so the Instagram click is expected to end in a toast.
     */
    @Test
    public void sharesSavesAndKeepsPicture() throws Exception {
        open();
        install("com.facebook.katana");
        activity.findViewById(R.id.sharebtn).performClick();
        Uri shared = chosen().getParcelableExtra(Intent.EXTRA_STREAM);
        // Share is expected to hand the chooser a media-store content URI (row 1, the first
        // created in this test), not the file URI the screen was opened with.
        assertEquals("content://media/external/images/media/1", String.valueOf(shared));
        activity.findViewById(R.id.instagram_btn).performClick();
        assertEquals("Instagram is not installed in device.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fb_btn).performClick();
        Intent facebook = nextStarted(activity);
        assertEquals("com.facebook.katana", facebook.getPackage());
        // Facebook, unlike the share button, receives the original file URI.
        assertEquals(Uri.fromFile(picture), facebook.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.savebtn).performClick();
        assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
        // Having saved, back is expected to answer RESULT_OK. Without a save, the next test
        // expects RESULT_CANCELED.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        // A saved picture survives destroy. In the unkept test, destroy deletes it.
        assertTrue(picture.exists());
        // A content URI that its provider has no row for still opens the screen.
        open(Uri.parse("content://media/external/images/media/99"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Nothing is saved here, so back answers RESULT_CANCELED and destroying the screen deletes the
     * picture file.
     */
    @Test
    public void unkeptPictureIsRemovedOnClose() throws Exception {
        open();
        install("com.instagram.android");
        activity.findViewById(R.id.instagram_btn).performClick();
        Intent instagram = nextStarted(activity);
        assertEquals("com.instagram.android", instagram.getPackage());
        // Instagram gets a content URI, while Facebook in the test above gets the file URI.
        assertEquals("content", ((Uri) instagram.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        assertFalse(picture.exists());
    }

    @Test
    public void moreAppsFillSlotsAndOpenStorePages() throws Exception {
        serveApps(6);
        open();
        // The list is requested by POST with the app's own package name as package_name. Log entry
        // 0 is the first request after open().
        assertEquals("POST package_name=top.app.selfiecamera", server.log.get(0));
        int[] texts = {R.id.add1_text, R.id.add2_text, R.id.add3_text, R.id.add4_text, R.id.add5_text, R.id.add6_text};
        int[] icons = {R.id.add1_img, R.id.add2_img, R.id.add3_img, R.id.add4_img, R.id.add5_img, R.id.add6_img};
        // Slot i shows NAMES[i] and an icon whose pixel (4,4) is COLORS[i], so names and icons
        // stay paired in list order.
        for (int i = 0; i < 6; i++) {
            assertEquals(NAMES[i], text(texts[i]));
            assertEquals(COLORS[i], icon(icons[i]).getPixel(4, 4));
        }
        // Image9 is the third slot, so it opens the store page of the third package, app.three.
        activity.findViewById(R.id.Image9).performClick();
        assertEquals("market://details?id=app.three", nextStarted(activity).getDataString());
        clickText(activity, "More apps");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.getCustomView().findViewById(R.id.gridView1);
        // The grid's count equals the number of listed apps, 6 here.
        assertEquals(6, grid.getAdapter().getCount());
        // getView at index 4 builds the fifth cell. That cell has its own click listener, so
        // clicking it opens the store without any grid item click.
        TextView cell = (TextView) grid.getAdapter().getView(4, null, grid);
        assertEquals("Five", cell.getText().toString());
        cell.performClick();
        assertEquals("market://details?id=app.five", nextStarted(activity).getDataString());
    }

    @Test
    public void listFailuresLeaveSlotsEmptyAndMoreAppsToasts() throws Exception {
        // Fewer than six apps: the names that exist are shown, but no icon is fetched.
        serveApps(3);
        open();
        // With three apps, slots 1 to 3 get names and slots 4 to 6 keep empty text.
        assertEquals("Three", text(R.id.add3_text));
        assertEquals("", text(R.id.add4_text));
        // Image10 is the fourth slot, which has no package, so the click starts nothing.
        activity.findViewById(R.id.Image10).performClick();
        assertNull(nextStarted(activity));
        // Here the ImageView has no drawable at all, so icon() can't be used.
        assertNull(((ImageView) activity.findViewById(R.id.add1_img)).getDrawable());
        clickText(activity, "More apps");
        // With a short list, More apps is expected to show this toast instead of the dialog; the
        // text is matched exactly as the screen writes it.
        assertEquals("Sorry,check your connection  !", ShadowToast.getTextOfLatestToast());
        // A reply that is no JSON.
        server.setReply("<html>busy</html>");
        // Each open() makes a new screen and a new request, so the latest toast reports this
        // screen's failure.
        open();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Faild to connect server !"));
        // No server answers.
        server.stop();
        open();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection problem !"));
        // Without the library's address the list is not asked for.
        System.clearProperty("applist.url");
        // A fresh server replaces the stopped one, so its empty log proves no request was sent.
        // With the property cleared, the getData stub answers "not same".
        server = new AppListServer();
        open();
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void longListsAndBadIconAddressesStillFillSlots() throws Exception {
        // More apps than the six slots: the slots show the first six, the grid has them all.
        String[] names = new String[16];
        String[] packages = new String[16];
        byte[][] icons = new byte[16][];
        for (int i = 0; i < 16; i++) {
            names[i] = "App " + i;
            packages[i] = "app." + i;
            // Colours repeat every six, so app i gets COLORS[i % 6]. App 5, shown in slot six,
            // gets COLORS[5].
            icons[i] = png(COLORS[i % 6]);
        }
        server.setApps(names, packages, icons);
        open();
        assertEquals(COLORS[5], icon(R.id.add6_img).getPixel(4, 4));
        // The bitmap array is sized to the whole list, 16, even though only six slots show icons.
        assertEquals(16, Photoshare.iconBitmaps.length);
        // An icon address that is no URL: the icons before it still show.
        serveApps(6);
        JSONArray apps = new JSONArray();
        for (int i = 0; i < 6; i++) {
            // Builds the reply by hand in the shape the screen reads: data1.app_list_icon, an
            // array of app_name, package_name and photo_ad_icon_url. Entry 2 gets an address that
            // is no URL; the others point at the server's icon paths.
            apps.put(new JSONObject().put("app_name", NAMES[i]).put("package_name", PACKAGES[i])
                    .put("photo_ad_icon_url", i == 2 ? "no address" : server.url().replace("list", "icon/" + i)));
        }
        server.setReply(new JSONObject().put("data1", new JSONObject().put("app_list_icon", apps)).toString());
        open();
        assertEquals(COLORS[1], icon(R.id.add2_img).getPixel(4, 4));
        // Slot three still holds a BitmapDrawable, only with a null bitmap, which is why icon()
        // returns null instead of throwing.
        assertNull(icon(R.id.add3_img));
    }

    @Test
    public void storeLinkFallsBackToWebPage() throws Exception {
        serveApps(6);
        open();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=app.one"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        packages().addResolveInfoForIntent(web, browser);
        // Image7 is the first slot, so the page is for app.one.
        activity.findViewById(R.id.Image7).performClick();
        assertEquals(web.getDataString(), nextStarted(activity).getDataString());
    }

    @Test
    public void rateOpensStoreOfInstallerAndShareSendsLink() throws Exception {
        open();
        clickText(activity, "Rate");
        assertEquals("market://details?id=top.app.selfiecamera", nextStarted(activity).getDataString());
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("top.app.selfiecamera", "com.amazon.venezia");
        clickText(activity, "Rate");
        assertEquals("amzn://apps/android?p=top.app.selfiecamera", nextStarted(activity).getDataString());
        clickText(activity, "Share");
        // The leading space is part of the expected text.
        assertEquals(" https://play.google.com/store/apps/details?id=top.app.selfiecamera",
                chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void slidesAdvanceByThemselvesAndBySwipe() throws Exception {
        open();
        ViewFlipper flipper = activity.findViewById(R.id.flipper);
        assertEquals(0, flipper.getDisplayedChild());
        // Five seconds of idle time is enough for one automatic advance.
        idleFor(5000);
        assertEquals(1, flipper.getDisplayedChild());
        // swipe(activity, 250, 50) moves one slide forward and swipe(activity, 50, 250) moves one
        // back.
        swipe(activity, 250, 50);
        assertEquals(2, flipper.getDisplayedChild());
        swipe(activity, 50, 250);
        assertEquals(1, flipper.getDisplayedChild());
        controller.pause().stop().destroy();
        // After destroy the slides no longer advance on their own, so the child stays at 1.
        idleFor(5000);
        assertEquals(1, flipper.getDisplayedChild());
    }
}
