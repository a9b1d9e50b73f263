/*
 * Wraps the android.hardware.Camera statics for MainActivity. The facing checks go through
 * getCameraInfo into a small Info holder, so callers never handle Camera.CameraInfo themselves.
 * The orientation method combines the display rotation, read from the activity's window manager,
 * with the sensor angle of the chosen camera. No state is kept between calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera helper of MainActivity: which cameras there are, opening one, and the angle that turns
 * a camera's frames upright on the current display.
 */
public class CameraHelper {

    /** The cameras are the system's, so the context is not kept. */
    public CameraHelper(Context context) {
    }

    /** The number of cameras. */
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /** True when a front-facing camera exists. */
    public boolean hasFrontCamera() {
        return hasFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** True when a back-facing camera exists. */
    public boolean hasBackCamera() {
        return hasFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Walks camera ids from 0 upwards and reuses one Info for each lookup. With no cameras the
     * loop never runs and the result is false.
     */
    private boolean hasFacing(int facing) {
        Info info = new Info();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /** Opens camera id. */
    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    /**
     * The clockwise angle, 0 to 270, by which camera id's frames are turned to stand upright on
     * the activity's display: the sensor's mounting orientation less the display's rotation for a
     * back camera, plus it for a front camera, whose frames the renderer mirrors.
     */
    public int getCameraDisplayOrientation(Activity activity, int id) {
        int degrees = 0;
        // Only the four Surface constants are mapped. ROTATION_0, or any other value, leaves
        // degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: a sensor mounted at 270 on an upright display gives (270+0)%360 =
            // 270, and the same display turned 90 gives (270+90)%360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Adding 360 before the modulo keeps the result from going negative. Back example: sensor
        // at 90 with the display at 180 gives (90-180+360)%360 = 270.
        return (info.orientation - degrees + 360) % 360;
    }

    /** Fills info.facing with the facing of camera id. */
    public void getCameraInfo(int id, Info info) {
        // A new CameraInfo is filled for each call, and only its facing is copied into the
        // caller's Info.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);
        info.facing = cameraInfo.facing;
    }

    /** What MainActivity reads of a camera: its facing. */
    public static class Info {
        public int facing;
    }
}
