package jp.co.beltelio.prt.PrintUtil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A document provider for tests, like the ones the system picker and other apps hand URIs from:
 * content://AUTHORITY/NAME serves the bytes given to add(), under that display name.
 */
public class TestDocuments extends ContentProvider {
    static final String AUTHORITY = "jp.co.beltelio.prt.PrintUtil.testdocuments";

    public static void install() {
        Robolectric.setupContentProvider(TestDocuments.class, AUTHORITY);
    }

    public static Uri add(String name, byte[] data) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "testdocuments");
        dir.mkdirs();
        try (FileOutputStream os = new FileOutputStream(new File(dir, name))) {
            os.write(data);
        }
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    private File file(Uri uri) {
        return new File(new File(getContext().getFilesDir(), "testdocuments"), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        File f = file(uri);
        if (f.exists()) cursor.addRow(new Object[]{f.getName(), f.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
