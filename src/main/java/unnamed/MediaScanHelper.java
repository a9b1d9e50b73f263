/*
 * Asks the system media scanner to pick up a changed or deleted file, so gallery apps and the
 * media content provider see the change. The caller supplies the API level, so both branches can
 * be chosen without changing the device.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/** Tells the media scanner that a file has changed or gone. */
public class MediaScanHelper {

    /** Below API 18 the whole external storage is rescanned; from 18 on, only the path. */
    public void scan(Context context, String path, int sdkVersion) {
        // JELLY_BEAN_MR2 is API 18. Below it, a media-mounted broadcast for the external storage
        // root triggers a full rescan and ignores path. From 18 on, the scan-file broadcast names
        // only the file at path.
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }
}
