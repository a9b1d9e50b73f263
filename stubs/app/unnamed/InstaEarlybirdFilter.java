// Stand-in for the Earlybird filter of an Instagram-style filter pack that no registry serves: it
// draws the picture unchanged.
package unnamed;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class InstaEarlybirdFilter extends GPUImageFilter {

    public InstaEarlybirdFilter(Context context) {
    }
}
