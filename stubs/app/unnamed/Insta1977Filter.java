// Stand-in for the 1977 filter of an Instagram-style filter pack that no registry serves: it
// draws the picture unchanged.
package unnamed;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class Insta1977Filter extends GPUImageFilter {

    public Insta1977Filter(Context context) {
    }
}
