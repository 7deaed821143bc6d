/*
 * Serves MediaStore image URIs from memory for tests. insert makes a row whose _ID is its position
 * plus one and whose DATA is a file path; openFile, query and delete find rows by that id or path.
 * Bytes written through openFile go to that file, and rows are never removed, so ids stay stable.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for Android's media provider (MediaStore images), which Robolectric does not have: rows
 * are kept in memory and each image's data in a file of its own.
 */
class StandInMediaStore extends ContentProvider {
    /**
     * The row at index i holds _ID i + 1, even after a delete.
     */
    final List<ContentValues> rows = new ArrayList<>();

    static StandInMediaStore install() {
        // Registered under MediaStore.AUTHORITY, so resolver calls on media URIs reach this
        // provider.
        return Robolectric.buildContentProvider(StandInMediaStore.class).create(MediaStore.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(getContext().getCacheDir(), "media");
        dir.mkdirs();
        ContentValues row = new ContentValues(values);
        // Example: a first insert with DISPLAY_NAME "a.jpg" gets _ID 1 and DATA
        // "<cache>/media/1-a.jpg", and the returned URI ends in /1.
        row.put(MediaStore.Images.Media._ID, rows.size() + 1);
        row.put(MediaStore.Images.Media.DATA, new File(dir, (rows.size() + 1) + "-" + values.getAsString(
                MediaStore.Images.Media.DISPLAY_NAME)).getPath());
        // The file is not created here; openFile creates it on the first open.
        rows.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
    }

    private ContentValues row(Uri uri) {
        int id = (int) ContentUris.parseId(uri);
        // Ids outside 1..rows.size(), such as 0 or one past the last row, give null.
        return id >= 1 && id <= rows.size() ? rows.get(id - 1) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // MODE_CREATE is added to the caller's mode, so the first open for writing makes the file.
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Media.DATA)),
                ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the _ID and DATA columns are returned, whatever the projection; selection and
        // sortOrder are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
        for (ContentValues row : rows) {
            // A URI that ends in an id matches that row. The collection URI ends in "media", so
            // there a row matches only when selectionArgs[0] equals its path. Cleared rows hold no
            // values, so they never match.
            boolean match = uri.getLastPathSegment().equals(row.getAsString(MediaStore.Images.Media._ID))
                    || (selectionArgs != null && selectionArgs[0].equals(row.getAsString(MediaStore.Images.Media.DATA)));
            if (match) {
                cursor.addRow(new Object[] { row.getAsInteger(MediaStore.Images.Media._ID),
                        row.getAsString(MediaStore.Images.Media.DATA) });
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) {
            return 0;
        }
        // The row is emptied, not removed, so the positions and ids of the other rows stay the
        // same.
        row.clear();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as a JPEG image.
        return "image/jpeg";
    }
}
