// Host stand-in for the camera's picture: Robolectric's camera hands takePicture an empty array;
// this one hands the jpeg callback the JPEG that the run chooses.
package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    /** The picture every camera takes, as JPEG bytes. */
    public static byte[] jpeg = new byte[0];

    @RealObject
    private Camera camera;

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        super.takePicture(shutter, raw, null);
        if (jpegCallback != null) {
            // Called inside takePicture, where a device calls back later through the camera's
            // looper.
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }
}
