// Host stand-in for the media provider (authority "media"), which Robolectric lacks: rows of
// files keyed by their "_data" path, with insert, query and delete by path or by id, update, and
// openFile on the row's file. Deleting a row deletes its file, as the device's provider does.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the platform's media provider gives the MIME type of an images
        // or item URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        if (row.getAsString("_data") == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            row.put("_data", new File(dir, id + "_" + row.getAsString("_display_name")).getPath());
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The rows that the uri's id, or else the "_data = ?" selection, names; all rows without either. */
    private List<ContentValues> match(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = new ArrayList<>();
        String last = uri.getLastPathSegment();
        boolean byId = last != null && last.matches("\\d+");
        for (ContentValues row : rows) {
            if (byId ? row.getAsLong("_id") == Long.parseLong(last)
                    : selection == null || row.getAsString("_data").equals(selectionArgs[0])) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection gives only _id and _data, where the platform gives every column;
        // sortOrder is ignored, so rows come in insert order.
        String[] columns = projection == null ? new String[] {"_id", "_data"} : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : match(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = match(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            row.putAll(values);
        }
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = match(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            new File(row.getAsString("_data")).delete();
        }
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = match(uri, null, null);
        if (found.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(found.get(0).getAsString("_data"));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
