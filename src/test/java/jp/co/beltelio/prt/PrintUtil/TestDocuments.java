package jp.co.beltelio.prt.PrintUtil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BiPredicate;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * A document provider for tests, like the ones the system picker and other apps hand URIs from:
 * content://AUTHORITY/NAME serves the bytes given to add(), under that display name. The
 * document and scan tests also page through a document's preview with pageThroughAndBack().
 */
public class TestDocuments extends ContentProvider {
    static final String AUTHORITY = "jp.co.beltelio.prt.PrintUtil.testdocuments";

    public static void install() {
        // Installing is needed before a content URI from add() can be opened through the resolver.
        // add() itself only writes the file.
        Robolectric.setupContentProvider(TestDocuments.class, AUTHORITY);
    }

    /**
     * The name must be a single path segment, because the provider maps a URI to its file by the
     * last segment only. Adding the same name again replaces the earlier bytes.
     */
    public static Uri add(String name, byte[] data) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "testdocuments");
        dir.mkdirs();
        try (FileOutputStream os = new FileOutputStream(new File(dir, name))) {
            os.write(data);
        }
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    /**
     * Pages a document's preview from its first page to its last and back, and once more after its
     * screen is paused and resumed. Each page must show its own label (n/count) and an image that
     * ownPage accepts for its index.
     */
    static void pageThroughAndBack(ActivityController<?> screen, ViewPager pager, BiPredicate<Integer, Bitmap> ownPage)
            throws InterruptedException {
        int count = pager.getAdapter().getCount();
        // The second round runs after pause and resume, so pages the screen rebuilds are checked
        // too.
        for (int round = 0; round < 2; round++) {
            for (int step = 0; step < 2 * count - 1; step++) {
                // Paging goes forward, then back, turning only once at the end. A count of 3 gives
                // indices 0,1,2,1,0, a count of 1 gives just 0, and a count of 0 runs nothing.
                int index = step < count ? step : 2 * count - 2 - step;
                pager.setCurrentItem(index, false);
                String label = (index + 1) + "/" + count;
                StandInPrinterRule.waitFor(() -> shownPage(pager, label) != null, 30000);
                if (!ownPage.test(index, shownPage(pager, label))) {
                    throw new AssertionError("page " + label + " shows another page");
                }
            }
            screen.pause().resume();
        }
    }

    /** The image of the preview page with this label once it is drawn, else null. */
    private static Bitmap shownPage(ViewPager pager, String label) {
        // A ViewPager keeps neighbouring pages as children in no set order, so the page is found
        // by its label, not its index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ImageView image = page.findViewById(R.id.frg_preview_img_preview);
            if (label.equals(((TextView) page.findViewById(R.id.frg_preview_txt_page)).getText().toString())
                    && image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) image.getDrawable()).getBitmap();
            }
        }
        return null;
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
        // An unknown name gives an empty cursor rather than null.
        if (f.exists()) cursor.addRow(new Object[]{f.getName(), f.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is opened read-only whatever mode is asked for. A missing file throws
        // FileNotFoundException.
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
