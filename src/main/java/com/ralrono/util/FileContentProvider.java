package com.ralrono.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Lets other apps read the downloads kept in the app's internal directories, for viewing and
 * exporting when external storage cannot be written. Declared in the manifest under the authority
 * com.stephendnicholas.gmailattach.provider:
 *
 * content://com.stephendnicholas.gmailattach.provider/cache/NAME is NAME in the internal temp
 * download directory, .../internal/NAME is NAME in the internal permanent one (getFilesDir()).
 * Files can only be read; insert, update and delete are not supported.
 */
public class FileContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("read only: " + uri);
        }
        File file = fileFor(uri);
        if (file == null || !file.isFile()) {
            Log.w("FileContentProvider", "no file for " + uri);
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return FileHelper.getContentType(uri.getLastPathSegment());
    }

    /**
     * One row with the file's display name and size.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file = fileFor(uri);
        if (file == null || !file.isFile()) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        cursor.addRow(new Object[] { file.getName(), file.length() });
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete not supported");
    }

    /**
     * The file a cache/NAME or internal/NAME address names, or null for any other address. NAME
     * must be a plain file name; "." and ".." name directories, which are not served.
     */
    private File fileFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2) {
            return null;
        }
        String name = segments.get(1);
        if (name.contains("/")) {
            return null;
        }
        File dir;
        if ("cache".equals(segments.get(0))) {
            dir = FileHelper.getInternalDownloadDir(true, getContext());
        } else if ("internal".equals(segments.get(0))) {
            dir = FileHelper.getInternalDownloadDir(false, getContext());
        } else {
            return null;
        }
        return new File(dir, name);
    }
}
