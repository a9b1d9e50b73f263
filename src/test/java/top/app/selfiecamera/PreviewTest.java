/*
 * Opens Preview the way MainActivity does: static fields carry the photo name and filter, and
 * intent extras carry the capture path, flag, rotation and camera id for an 80x40 JPEG. The shown
 * bitmap is checked for size and for the colour at fixed points, which reveals how the capture was
 * turned, square-cropped and mirrored. The delete, back and share tests check the capture and
 * processed files on disk. They also check that the screen finishes after starting MainActivity.
 */
package top.app.selfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import host.ShadowGPUImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.Insta1977Filter;

public class PreviewTest extends AppTestBase {
    /**
     * Rewritten by every open(). The delete, back and share tests check it is gone afterwards.
     */
    private File capture;
    private Preview preview;

    /** Opens Preview on an 80x40 capture as MainActivity does. */
    private Preview open(int rotation, int flag, int cameraId) throws IOException {
        capture = jpegFile("selfie camera/capture.jpg", 80, 40);
        // Preview reads these statics rather than extras. The name matches the capture file's base
        // name.
        MainActivity.lastPhotoName = "capture";
        // In the stubs this filter draws the picture unchanged, so the colour checks see only
        // turning, cropping and mirroring.
        MainActivity.lastFilter = new Insta1977Filter(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preview.class)
                .putExtra("file_cap", capture.getPath()).putExtra("flag", flag)
                .putExtra("rotation", rotation).putExtra("cameraId", cameraId);
        preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        return preview;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.cap_image)).getDrawable()).getBitmap();
    }

    private File processed() {
        // Preview's output is expected beside the capture, named by its fileId plus .jpg.
        return new File(capture.getParent(), preview.fileId + ".jpg");
    }

    private void assertBackToCamera() {
        // nextStarted must return an intent. A screen that started nothing fails here with a
        // NullPointerException.
        assertEquals(MainActivity.class.getName(), nextStarted(preview).getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void frontSquareCaptureIsTurnedCroppedMirroredAndFiltered() throws IOException {
        // Rotation 0, flag 1 for a square crop, camera 1.
        open(0, 1, 1);
        Bitmap shown = shown();
        // The 80x40 capture turned a quarter is 40x80, and the square crop keeps 40x40 of it.
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // Turned 270 degrees, the top right (green) comes to the top left; the mirror swaps sides.
        assertEquals("yellow", colorAt(shown, 10, 10));
        assertEquals("green", colorAt(shown, 30, 10));
        assertEquals("blue", colorAt(shown, 10, 30));
        assertEquals("red", colorAt(shown, 30, 30));
        // The exact filter object MainActivity left is the one handed to GPUImage, as
        // ShadowGPUImage records.
        assertSame(MainActivity.lastFilter, ShadowGPUImage.lastFilter);
    }

    @Test
    public void turnFollowsDeviceAngleAndCropKeepsCentre() throws IOException {
        // rotation, flag, cameraId, then the width, height and top-left colour shown
        Object[][] cases = {
                {0, 0, 0, 40, 80, "blue"},
                {90, 0, 0, 80, 40, "yellow"},
                {180, 0, 0, 40, 80, "green"},
                {270, 0, 0, 80, 40, "red"},
                {90, 1, 0, 40, 40, "yellow"},
                {350, 0, 1, 40, 80, "yellow"},
        };
        // Rotations 0 and 180 turn the 80x40 capture to 40x80, while 90 and 270 keep it at 80x40.
        // Flag 1 crops 80x40 to its 40x40 centre, and 350 on camera 1 gives 40x80.
        for (Object[] c : cases) {
            open((int) c[0], (int) c[1], (int) c[2]);
            Bitmap shown = shown();
            // The label goes into every message so a failure shows which rotation/flag/camera case
            // broke.
            String name = c[0] + "/" + c[1] + "/" + c[2];
            assertEquals(name, c[3], shown.getWidth());
            assertEquals(name, c[4], shown.getHeight());
            assertEquals(name, c[5], colorAt(shown, 5, 5));
        }
    }

    @Test
    public void rotateTurnsShownPicture90Degrees() throws IOException {
        open(270, 0, 0);
        // One click turns the shown 80x40 picture a quarter, so it becomes 40x80.
        preview.findViewById(R.id.rotate_button).performClick();
        Bitmap shown = shown();
        assertEquals(40, shown.getWidth());
        assertEquals(80, shown.getHeight());
        assertEquals("blue", colorAt(shown, 10, 10));
    }

    @Test
    public void deleteRemovesCaptureAndReturnsToCamera() throws IOException {
        open(0, 0, 1);
        preview.findViewById(R.id.delete_button).performClick();
        assertFalse(capture.exists());
        // The processed file must be gone too, not only the capture.
        assertFalse(processed().exists());
        assertBackToCamera();
    }

    @Test
    public void shareSavesPictureOpensShareScreenThenReturns() throws IOException {
        // Where the folder can't be made, nothing is shared, and a message says so.
        open(270, 0, 0);
        // Replacing the capture folder with a plain file of the same name makes the folder
        // impossible to create.
        File folder = capture.getParentFile();
        capture.delete();
        folder.delete();
        folder.createNewFile();
        preview.findViewById(R.id.share_button).performClick();
        assertNull(nextStarted(preview));
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        // Removing that file lets the next open() write a new capture in a real folder.
        folder.delete();
        open(270, 0, 0);
        preview.findViewById(R.id.share_button).performClick();
        // Share is expected to delete the capture and keep only the processed file.
        assertFalse(capture.exists());
        Intent share = nextStarted(preview);
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        assertEquals(Uri.fromFile(processed()), share.getData());
        // At rotation 270 the processed JPEG keeps the 80-pixel width.
        assertEquals(80, android.graphics.BitmapFactory.decodeFile(processed().getPath()).getWidth());
        // Simulates Photoshare answering RESULT_OK, after which Preview returns to the camera.
        shadowOf(preview).receiveResult(share, Activity.RESULT_OK, null);
        assertBackToCamera();
    }

    @Test
    public void backRemovesCaptureAndReturnsToCamera() throws IOException {
        open(0, 0, 1);
        preview.onBackPressed();
        assertFalse(capture.exists());
        assertBackToCamera();
    }
}
