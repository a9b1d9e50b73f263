/*
 * Drives ActivityGallery through its flow under Robolectric. A chooser-wrapped pick intent goes
 * out, a picked file comes back, the editor activity is started and run, and its result is handed
 * back. The tests then check the saved copy, the share, Instagram and save buttons, the API-key
 * dialogs, and the more-apps, rate and slideshow parts that also appear on the share screen. open,
 * pick and edit must run in that order, because each one consumes the intent that the previous
 * step queued.
 */
package top.app.selfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aviary.android.feather.sdk.FeatherActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityGalleryTest extends AppTestBase {
    private final File signatures = new File(Environment.getExternalStorageDirectory(), "DCIM/Signatures");
    private ActivityController<ActivityGallery> controller;
    private ActivityGallery gallery;

    @Before
    public void startServer() throws Exception {
        // These lists are static on ActivityGallery and outlive a test, so they are emptied before
        // each test, and no app entries are shown until serveApps is called.
        ActivityGallery.appNames = new ArrayList<>();
        ActivityGallery.packageNames = new ArrayList<>();
        ActivityGallery.iconUrls = new ArrayList<>();
        ActivityGallery.iconBitmaps = new Bitmap[0];
        startAppListServer();
    }

    private Intent open() {
        // setup runs create, start and resume, and the activity starts its picker during that, so
        // the intent is already queued when it is read below.
        controller = Robolectric.buildActivity(ActivityGallery.class).setup();
        gallery = controller.get();
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(99, picker.requestCode);
        // The started intent is a chooser, and the ACTION_PICK sits inside it as EXTRA_INTENT. The
        // outer intent is returned because receiveResult matches the result to the intent that was
        // actually started.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return picker.intent;
    }

    /** Picks an 80x40 picture and returns the editor's intent. */
    private Intent pick(Intent picker) throws Exception {
        File picked = jpegFile("DCIM/Camera/picked.jpg", 80, 40);
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult editor = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(100, editor.requestCode);
        assertEquals(FeatherActivity.class.getName(), editor.intent.getComponent().getClassName());
        return editor.intent;
    }

    /** Runs the editor on the intent and hands its answer back to the gallery. */
    private void edit(Intent editor) {
        // The editor activity is really built from the gallery's intent, so its own result code
        // and data are what the gallery receives.
        ShadowActivity feather = shadowOf(Robolectric.buildActivity(FeatherActivity.class, editor).setup().get());
        shadowOf(gallery).receiveResult(editor, feather.getResultCode(), feather.getResultIntent());
        // Idling the main looper runs work the gallery posted while handling the result, such as
        // the save, before the test looks at files.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File[] saved() {
        File[] files = signatures.listFiles();
        // listFiles returns null when the folder is missing or is a plain file, and that case is
        // counted here as zero saved files.
        return files == null ? new File[0] : files;
    }

    @Test
    public void pickedPictureIsEditedSavedAndOffered() throws Exception {
        Intent editor = pick(open());
        Uri output = editor.getParcelableExtra("output");
        // The editor is told to write its output directly in the external storage root, not in the
        // Signatures folder.
        assertEquals(Environment.getExternalStorageDirectory(), new File(output.getPath()).getParentFile());
        edit(editor);
        assertTrue(new File(output.getPath()).exists());
        assertEquals(1, saved().length);
        // The saved copy keeps the picked picture's 80-pixel width, so saving does not rescale it.
        assertEquals(80, BitmapFactory.decodeFile(saved()[0].getPath()).getWidth());
        gallery.findViewById(R.id.sharebtn).performClick();
        Intent chooser = nextStarted(gallery);
        // Share also goes through a chooser. The stream inside it is a content URI from the media
        // provider, not the file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("media", shared.getAuthority());
        gallery.findViewById(R.id.instagram_btn).performClick();
        assertEquals("Instagram is not installed in device.", ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.savebtn).performClick();
        assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
        // Where the folder can't be made, nothing is saved, and Save says so.
        saved()[0].delete();
        // Once the folder is deleted, a plain file is created at the same path, so making the
        // directory there fails on the next save.
        signatures.delete();
        signatures.createNewFile();
        edit(pick(open()));
        gallery.findViewById(R.id.savebtn).performClick();
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoEditsLeaveTwoFiles() throws Exception {
        Intent picker = open();
        edit(pick(picker));
        // More than a real second passes between the two edits, so the second save is written as a
        // separate file and does not replace the first.
        Thread.sleep(1100);
        // The same picker intent is reused, because the gallery accepts a new result for the
        // request it started.
        edit(pick(picker));
        assertEquals(2, saved().length);
    }

    private void assertBackToCamera() {
        // Both kinds of cancel must start the camera screen and finish the gallery.
        assertEquals(MainActivity.class.getName(), nextStarted(gallery).getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void cancellingPickerOrEditorReturnsToCamera() throws Exception {
        Intent picker = open();
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertBackToCamera();
        Intent editor = pick(open());
        File output = new File(((Uri) editor.getParcelableExtra("output")).getPath());
        // The output file is created first, so the assertion below shows that cancelling the
        // editor deletes whatever it left there.
        output.createNewFile();
        shadowOf(gallery).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertFalse(output.exists());
        assertBackToCamera();
    }

    @Test
    public void missingEditorKeyShowsItsDialog() {
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("API-KEY Missing!", shadowOf(dialog).getTitle().toString());
        // The placeholder key of the editor's sample manifest gets its own dialog.
        Bundle metaData = new Bundle();
        metaData.putString("com.aviary.android.feather.v1.API_KEY", "enter your aviary api key here");
        // Robolectric's mutable package info for the app is changed in place, so the second open
        // reads the placeholder key from its metadata.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("top.app.selfiecamera").applicationInfo.metaData = metaData;
        open();
        assertEquals("Set your API key!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void moreAppsRateAndSlidesWorkAsOnShareScreen() throws Exception {
        open();
        // The first intent in the started-activities queue is the picker's chooser, which the
        // for-result lookup did not take.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(gallery).getAction());
        gallery.findViewById(R.id.Image7).performClick();
        // With the server listing no apps, tapping an app slot starts nothing.
        assertNull(nextStarted(gallery));
        // The apps are served before a second open, because the gallery loads the list when it
        // starts.
        serveApps(6);
        open();
        assertEquals("Six", ((TextView) gallery.findViewById(R.id.add6_text)).getText().toString());
        gallery.findViewById(R.id.Image12).performClick();
        // Image12 is the slot of the sixth app, and the tap opens the store's market link for that
        // app's package.
        assertEquals("market://details?id=app.six", nextStarted(gallery).getDataString());
        clickText(gallery, "More apps");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("top.app.selfiecamera", "com.amazon.venezia");
        clickText(gallery, "Rate");
        assertEquals("amzn://apps/android?p=top.app.selfiecamera", nextStarted(gallery).getDataString());
        ViewFlipper flipper = gallery.findViewById(R.id.flipper);
        // Five seconds of simulated time advance the slideshow by one slide on its own.
        idleFor(5000);
        assertEquals(1, flipper.getDisplayedChild());
        // A leftward swipe from x 250 to x 50 moves the slideshow forward one slide.
        swipe(gallery, 250, 50);
        assertEquals(2, flipper.getDisplayedChild());
        controller.pause().stop().destroy();
        // After the activity is destroyed, another five seconds pass with no slide change, which
        // shows the automatic flipping was stopped.
        idleFor(5000);
        assertEquals(2, flipper.getDisplayedChild());
    }
}
