/*
 * Serves image files kept in the app's cache/cam folder through content URIs. Every entry point
 * maps the URI's last path segment to a file through resolveCacheFile. query reports that file's
 * name and size, and openFile hands out a descriptor for it. insert, update and delete change
 * nothing.
 */
package ir.obrario.panel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * FileProvider برای «دوربین» — یک مسیر content:// روی فایل موقت در پوشهٔ cache/cam.
 */
public final class CameraFileProvider extends ContentProvider {

    public static final int NO_ROWS = 0;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** آخرین بخش URI را به فایلی در cache/cam نگاشت می‌کند؛ نام‌های ناامن یا پنهان رد می‌شوند. */
    public final File resolveCacheFile(Uri uri) {
        String displayName = uri.getLastPathSegment();
        // The pattern allows no slash, so a name cannot point outside cam. The leading-dot test
        // also turns away "." and "..".
        if (displayName == null
                || !displayName.matches("^[A-Za-z0-9_.-]+$")
                || displayName.startsWith(".")) {
            return null;
        }
        Context context = getContext();
        File inbox = new File(context.getCacheDir(), "cam");
        // The folder is created on demand, so the first lookup works before any file has ever been
        // written there.
        inbox.mkdirs();
        return new File(inbox, displayName);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        File file = resolveCacheFile(uri);
        // A null projection defaults to the two OpenableColumns that pickers normally ask for.
        if (projection == null) {
            projection = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE };
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // A rejected name yields a cursor that has the columns but no rows.
        if (file == null) return cursor;
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                // File.length() gives 0 for a file that does not exist, so a missing photo reports
                // size 0 rather than failing.
                row[i] = file.length();
            } else {
                // Columns this provider does not know are answered with null instead of throwing.
                row[i] = null;
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The type is fixed, whatever the URI names.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolveCacheFile(uri);
        // parseMode turns mode strings such as "r" or "rw" into open flags. A rejected name
        // returns null instead of throwing.
        return file == null ? null : ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    /**
     * insert, update and delete make no change and report zero affected rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return NO_ROWS; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return NO_ROWS;
    }
}
