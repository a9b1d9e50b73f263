// Stand-in for the Lomo filter of an Instagram-style filter pack that no registry serves: it
// draws the picture unchanged.
package unnamed;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class InstaLomoFilter extends GPUImageFilter {

    /**
     * The context goes unused and no shader is set, so GPUImageFilter's pass-through shaders stay
     * in place.
     */
    public InstaLomoFilter(Context context) {
    }
}
