/*
 * Decodes an image file in two passes: the first reads only its size, which sets a power-of-two
 * subsampling factor, and the second decodes the pixels at that reduced size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes picture files for display. */
public class BitmapLoader {

    /** Decoding reads files only, so the context is not kept. */
    public BitmapLoader(Context context) {
    }

    /**
     * Decodes the file at path, subsampled by the largest power of two that keeps it at least
     * width pixels wide. Null when the file can't be decoded.
     */
    public Bitmap loadScaled(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and fills only outWidth and
        // outHeight, so a large file can be measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves outWidth at zero or below, so it returns null before
        // any pixel decode.
        if (options.outWidth <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // The factor doubles while the next halving still keeps the width at or above the target.
        // For a 1000-pixel file and width 200: 1000/2=500 gives 2, 1000/4=250 gives 4, and
        // 1000/8=125 is too small, so the factor stays 4 and the bitmap comes out 250 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        // Bounds mode has to be cleared, or the second decodeFile would return no bitmap as well.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
