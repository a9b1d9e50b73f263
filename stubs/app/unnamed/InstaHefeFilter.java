// Stand-in for the Hefe filter of an Instagram-style filter pack that no registry serves: it
// draws the picture unchanged.
package unnamed;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class InstaHefeFilter extends GPUImageFilter {

    public InstaHefeFilter(Context context) {
    }
}
