package com.EvnoFen.SpasNative;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Plays the gallery for MainActivity: serves the file named by a content URI's path and answers the
 * orientation query with {@link #orientation}, or as the test sets it.
 */
public class ImageProvider extends ContentProvider {
    /**
     * These fields are static and outlive a test, so PickImageTest resets each of them in setUp.
     */
    public static int orientation;
    public static int queries;
    /** The answer's columns and rows; null columns answer no cursor. */
    public static String[] columns = { Images.ImageColumns.ORIENTATION };
    public static int rows = 1;
    /** Thrown by the query when set, as by a provider that refuses the caller. */
    public static RuntimeException refusal;

    public static Uri uriOf(String authority, File file) {
        // The absolute file path becomes the URI path, which openFile reads back as a local file.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Counted before the refusal check, so refused queries count too.
        queries++;
        if (refusal != null) {
            throw refusal;
        }
        if (columns == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int row = 0; row < rows; row++) {
            // Empty columns give rows with no values, which is a cursor without an orientation
            // column.
            cursor.addRow(columns.length == 0 ? new Object[0] : new Object[] { orientation });
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A file that is not there makes this throw FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is typed as JPEG, even a file that holds no image.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
