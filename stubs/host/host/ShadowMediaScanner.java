// Host stand-in for the media scanner, which Robolectric never runs: a scanned file is recorded in
// the media provider, or found there, and the callback gets its URI; a path that is no file is
// dropped from the provider and the callback gets null, as on a device.
package host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Runs synchronously on the caller's thread, where the platform scans in a service and
        // calls back on another thread; mimeTypes are ignored and every file lands in the images
        // table.
        for (String path : paths) {
            Uri uri = null;
            if (new File(path).isFile()) {
                try (Cursor cursor = resolver.query(images, new String[] {"_id"}, "_data = ?", new String[] {path}, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        uri = ContentUris.withAppendedId(images, cursor.getLong(0));
                    }
                }
                if (uri == null) {
                    ContentValues values = new ContentValues();
                    values.put("_data", path);
                    uri = resolver.insert(images, values);
                }
            } else {
                resolver.delete(images, "_data = ?", new String[] {path});
            }
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
