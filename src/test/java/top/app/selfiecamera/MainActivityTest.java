/*
 * Starts MainActivity on the Robolectric phone and checks the camera it opens and the rotation and
 * flip given to the renderer. It also covers capturing to a file and handing off to Preview, the
 * countdown timer, the filter panel and random filter, square framing, the limit on camera
 * switching, the back-key dialogs, the permission answers, releasing the camera on pause and
 * reopening it on resume, and the choice of preview and picture sizes. Private state is read by
 * reflection through field, such as the renderer and the camera controller with its camera and id.
 */
package top.app.selfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import host.ShadowJpegCamera;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MainActivityTest extends AppTestBase {
    /** The filter class that each of the 16 icons applies, in the order of the names. */
    static final List<String> FILTERS = Arrays.asList("Insta1977Filter", "InstaAmaroFilter",
            "InstaBrannanFilter", "InstaEarlybirdFilter", "InstaHefeFilter", "InstaHudsonFilter",
            "InstaInkwellFilter", "InstaLomoFilter", "InstaLordKelvinFilter", "InstaNashvilleFilter",
            "InstaRiseFilter", "InstaSierraFilter", "InstaSutroFilter", "InstaToasterFilter",
            "InstaValenciaFilter", "InstaXproIIFilter");

    private MainActivity activity;

    @Before
    public void resetCamera() {
        // cameraFacing is static, so it is reset before every start, or a camera switch in one
        // test would change which camera the next test opens.
        ReflectionHelpers.setStaticField(MainActivity.class, "cameraFacing", 0);
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private GPUImageRenderer renderer() {
        GPUImage image = field(activity, "cameraRenderer");
        return image.getRenderer();
    }

    private String filterClass() {
        GPUImage image = field(activity, "cameraRenderer");
        // The filter is identified by its class's simple name, which is then looked up in FILTERS
        // to find its index.
        return field(image, "filter").getClass().getSimpleName();
    }

    private Camera camera() {
        return field(field(activity, "cameraController"), "camera");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String shownName() {
        return ((TextView) activity.findViewById(R.id.time_set)).getText().toString();
    }

    @Test
    public void startOpensFrontCameraThroughRendererWithRandomFilterNamed() {
        start();
        // On the default phone, id 1 is the camera chosen at start.
        assertEquals(1, (int) field(field(activity, "cameraController"), "cameraId"));
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(800, parameters.getPictureSize().width);
        // The front camera's sensor sits at 270 degrees on an upright display, and its frames are
        // mirrored; the renderer turns the horizontal flip into a vertical one before rotating.
        assertEquals(Rotation.ROTATION_270, renderer().getRotation());
        assertTrue(renderer().isFlippedVertically());
        // The name shown on screen must be the filterNames entry at the same index as the randomly
        // applied filter.
        assertEquals(activity.filterNames[FILTERS.indexOf(filterClass())], shownName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_switch_camera).getVisibility());
    }

    @Test
    public void switchButtonHidesWithOneCamera() {
        // Removing all camera info and adding only id 0 as a back camera gives a phone with one
        // camera.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.img_switch_camera).getVisibility());
        assertEquals(0, (int) field(field(activity, "cameraController"), "cameraId"));
    }

    @Test
    public void captureSavesJpegAndOpensPreview() throws IOException {
        // ShadowJpegCamera returns these bytes as the captured picture.
        ShadowJpegCamera.jpeg = jpeg(80, 60);
        start();
        click(R.id.button_capture);
        // Running the posted tasks lets the capture start, and the gallery button stays disabled
        // while it is in progress.
        idleFor(0);
        assertFalse(activity.findViewById(R.id.gallery).isEnabled());
        // The picture is taken only once autofocus reports back, so the callback is fired by hand.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        Intent preview = nextStarted(activity);
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        File file = new File(preview.getStringExtra("file_cap"));
        assertEquals("selfie camera", file.getParentFile().getName());
        assertEquals(MainActivity.lastPhotoName + ".jpg", file.getName());
        assertEquals(80, BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertEquals(0, preview.getIntExtra("flag", -1));
        assertEquals(1, preview.getIntExtra("cameraId", -1));
        assertEquals(0, preview.getIntExtra("rotation", -1));
        assertTrue(activity.isFinishing());
        // Where the folder can't be made, the camera stays, with a message.
        file.delete();
        file.getParentFile().delete();
        // A plain file is put where the folder was, so the second capture cannot create the folder
        // and has to fail.
        file.getParentFile().createNewFile();
        start();
        click(R.id.button_capture);
        idleFor(0);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertNull(nextStarted(activity));
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        // After the failed save the gallery button is enabled again, so the screen can be used.
        assertTrue(activity.findViewById(R.id.gallery).isEnabled());
    }

    @Test
    public void timerCountsDownThenCaptures() {
        ShadowJpegCamera.jpeg = jpeg(80, 60);
        start();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(3);
        click(R.id.timer);
        assertEquals("3", shownName());
        assertFalse(activity.findViewById(R.id.button_capture).isEnabled());
        // The first step is 1100 ms, so each check falls between one-second ticks. The display
        // shows 2 after the first second and 1 after the second, and autofocus, which starts the
        // capture, is requested only after the third.
        runFor(1100);
        assertEquals("2", shownName());
        runFor(1000);
        assertEquals("1", shownName());
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        runFor(1000);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void filterPanelAppliesTappedFilterAndHides() {
        start();
        click(R.id.filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fil_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bar3).getVisibility());
        LinearLayout icons = activity.findViewById(R.id.effects_gallery);
        assertEquals(16, icons.getChildCount());
        // The icons' view ids are their indexes 0 to 15, so id 10 is the eleventh filter,
        // InstaRiseFilter.
        activity.findViewById(10).performClick();
        assertEquals("InstaRiseFilter", filterClass());
        assertEquals("RISE", shownName());
        // The tapped icon is marked with a black background, and the others, 9 among them, stay
        // white.
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(10).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(9).getBackground()).getColor());
        click(R.id.hide);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fil_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar3).getVisibility());
    }

    @Test
    public void eachIconAppliesTheFilterOfItsName() {
        start();
        click(R.id.filter);
        for (int i = 0; i < 16; i++) {
            activity.findViewById(i).performClick();
            // The assertion message is the filter's display name, so a failure shows which icon
            // applied the wrong filter.
            assertEquals(activity.filterNames[i], FILTERS.get(i), filterClass());
        }
    }

    @Test
    public void randomAppliesAFilterAndShowsItsName() {
        start();
        click(R.id.random);
        int index = FILTERS.indexOf(filterClass());
        assertEquals(activity.filterNames[index], shownName());
        // Random also marks the icon of the filter it picked.
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(index).getBackground()).getColor());
    }

    @Test
    public void rectangleShowsSquareFramingStrips() {
        start();
        View root = activity.findViewById(R.id.rl);
        click(R.id.rectangle);
        View strip = activity.findViewById(R.id.strip1);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Each strip takes half of the height beyond the width, which leaves a width-by-width
        // square between them. A 480 by 800 root gives strips (800-480)/2 = 160 tall.
        assertEquals((root.getHeight() - root.getWidth()) / 2, strip.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.square).getVisibility());
        // shapeMode is 1 while the square frame is shown and goes back to 0 when the square is
        // tapped.
        assertEquals(1, activity.shapeMode);
        click(R.id.square);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.strip2).getVisibility());
        assertEquals(0, activity.shapeMode);
    }

    @Test
    public void switchCameraAtMostOnceIn2500Ms() {
        start();
        Camera front = camera();
        click(R.id.img_switch_camera);
        // Switching first releases the open camera before the other one is opened.
        assertTrue(shadowOf(front).isReleased());
        // The back camera's sensor gives a 90-degree rotation and its frames are not mirrored, so
        // there is no flip.
        assertEquals(Rotation.ROTATION_90, renderer().getRotation());
        assertFalse(renderer().isFlippedVertically());
        Camera back = camera();
        idleFor(2000);
        click(R.id.img_switch_camera);
        // A tap 2000 ms after a switch is ignored, and the same camera object stays open.
        assertSame(back, camera());
        idleFor(500);
        click(R.id.img_switch_camera);
        // At 2500 ms the switch is allowed again and returns to the front camera, id 1.
        assertNotSame(back, camera());
        assertEquals(1, (int) field(field(activity, "cameraController"), "cameraId"));
    }

    @Test
    public void galleryButtonOpensGallery() {
        start();
        click(R.id.gallery);
        assertEquals(ActivityGallery.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnlineShowsExitDialogThatCancels() {
        start();
        activity.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", ((TextView) dialog.getCustomView().findViewById(R.id.exit)).getText().toString());
        dialog.getCustomView().findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOfflineShowsConfirmDialog() {
        // Setting no active network makes the app treat the phone as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        activity.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The offline dialog has no custom view, only text content and a positive Exit button.
        assertNull(dialog.getCustomView());
        assertEquals("Exit", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Are you sure to dailog_exit ?", dialog.getContentView().getText().toString());
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        start();
        click(R.id.privacy);
        Intent page = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://studio.example/privacy-policy.html", page.getDataString());
    }

    @Test
    public void refusedCameraPermissionClosesScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        // With the camera permission denied, starting the activity requests it with code 111.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(111, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAnswersKeepOrCloseScreen() {
        start();
        activity.onRequestPermissionsResult(111, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        // A storage refusal after a capture closes the screen, as does an interrupted request.
        activity.onRequestPermissionsResult(110, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseReleasesCameraAndResumeReopensIt() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the test can see the activity's sensor listener being
        // registered and removed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Camera open = camera();
        controller.pause();
        assertTrue(shadowOf(open).isReleased());
        // Pause both releases the camera and clears the controller's reference, so resume has to
        // open a new one.
        assertNull(camera());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertNotNull(camera());
        assertFalse(shadowOf(camera()).isReleased());
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void previewAndPictureSizesFollowAspectThenHeight() {
        start();
        Camera camera = camera();
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(1280, 720), camera.new Size(800, 600),
                camera.new Size(640, 480), camera.new Size(320, 240));
        // The target is 640 by 480, so the exact 4:3 size wins.
        assertEquals(480, choosePreviewSize(sizes).height);
        // With no size near 4:3, the height nearest 480 wins, the earlier on a tie.
        List<Camera.Size> wide = Arrays.asList(camera.new Size(1280, 720), camera.new Size(720, 405),
                camera.new Size(800, 555));
        // 1280 by 720 and 720 by 405 are 16:9, and 800 by 555 is not close enough to 4:3. Heights
        // 405 and 555 are both 75 from 480, and the earlier one, 405, wins.
        assertEquals(405, choosePreviewSize(wide).height);
        assertNull(choosePreviewSize(null));
        // Pictures: the widest 4:3 size up to 1280 wide, else the first listed.
        assertEquals(1280, activity.chooseCaptureSize(Arrays.asList(camera.new Size(640, 480),
                camera.new Size(1280, 960), camera.new Size(1600, 1200), camera.new Size(1280, 720)), 1280).width);
        // No listed size is 4:3, so the first one, 1280 by 720, is returned.
        assertEquals(1280, activity.chooseCaptureSize(Arrays.asList(camera.new Size(1280, 720),
                camera.new Size(1920, 1080)), 1280).width);
    }

    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // choosePreviewSize is private and is called by reflection with the 640 by 480 target.
        return ReflectionHelpers.callInstanceMethod(activity, "choosePreviewSize",
                ClassParameter.from(List.class, sizes), ClassParameter.from(int.class, 640),
                ClassParameter.from(int.class, 480));
    }
}
