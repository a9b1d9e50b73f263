// Host stand-in for the GPU: Robolectric has no EGL, so GPUImage's offscreen render can't run.
// The picture comes back as given; the filter it was to get is kept for the run to read.
package host;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(GPUImage.class)
public class ShadowGPUImage {
    /** The filter of the last picture rendered. */
    public static GPUImageFilter lastFilter;

    @RealObject
    private GPUImage realImage;

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        lastFilter = ReflectionHelpers.getField(realImage, "filter");
        return bitmap;
    }
}
