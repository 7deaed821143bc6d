/*
 * Tests the cloud service hub screens against CloudServiceHubActivity's service backend,
 * CloudServiceStandIn. It covers browsing, thumbnails, handing a downloaded document to printing,
 * search, and saving scanned pages into a folder. setUp gives the service one folder and two
 * copies of a small PDF, then signs in. open builds a hub for an intent and waits until its list
 * has an adapter. Each step opens the next screen from the intent the previous screen started.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import cloud.CloudServiceStandIn;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintActivityForDoc;
import jp.co.beltelio.prt.PrintUtil.PrintMenuActivity;
import jp.co.beltelio.prt.PrintUtil.StandInPrinterRule;

import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.nextStarted;
import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudBrowseTest {
    /**
     * A one-page PDF, small enough to compare byte for byte after download and upload.
     */
    private static final byte[] REPORT = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes();
    /**
     * Supplies the printer that printOnDocumentScreen prints to.
     */
    @Rule
    public StandInPrinterRule printerRule = new StandInPrinterRule();
    private CloudServiceStandIn cloud;

    @Before
    public void setUp() {
        cloud = CloudServiceStandIn.start();
        cloud.addService("box", "Box");
        // The root holds folder f1 and document d1, while f1 holds d2; d2 is reached only by
        // search.
        cloud.addFolder("box", "CSB_ROOT_CONTAINER", "f1", "Reports");
        cloud.addDocument("box", "CSB_ROOT_CONTAINER", "d1", "report", "application/pdf", REPORT);
        cloud.addDocument("box", "f1", "d2", "old report", "application/pdf", REPORT);
        CloudTests.signIn(RuntimeEnvironment.getApplication(), cloud);
    }

    private static CloudServiceHubActivity open(Intent intent) throws InterruptedException {
        CloudServiceHubActivity hub = Robolectric.buildActivity(CloudServiceHubActivity.class, intent).setup().get();
        ListView list = hub.findViewById(R.id.CloudServiceHubList);
        // Returns only once the list has an adapter, because callers read its items straight away.
        waitFor(() -> list.getAdapter() != null);
        return hub;
    }

    @Test
    public void browsesWithThumbnailsSearchesAndHandsADocumentToPrinting() throws Exception {
        // The print menu's cloud service hub row opens the hub.
        PrintMenuActivity menu = CloudTests.openPrintMenu();
        // Row 3 of the print menu starts the hub; nextStarted returns the intent that was started.
        CloudTests.clickRow(menu, 3);
        Intent hubIntent = nextStarted(menu);
        assertEquals(CloudServiceHubActivity.class.getName(), hubIntent.getComponent().getClassName());
        CloudServiceHubActivity services = open(hubIntent);
        ListView serviceList = services.findViewById(R.id.CloudServiceHubList);
        // Choosing the first service opens its root container.
        serviceList.performItemClick(serviceList.getAdapter().getView(0, null, serviceList), 0, 0);
        Intent boxIntent = nextStarted(services);
        assertEquals("box", boxIntent.getStringExtra(CloudServiceHubActivity.EXTRA_SERVICE_ID));
        assertEquals("CSB_ROOT_CONTAINER", boxIntent.getStringExtra(CloudServiceHubActivity.EXTRA_FILE_ID));

        CloudServiceHubActivity box = open(boxIntent);
        // The thumbnail view shows the document's thumbnail once it has loaded.
        shadowOf(box).clickMenuItem(1);
        // Menu item 1 switches to the grid, whose two items are folder f1 at 0 and document d1 at
        // 1.
        GridView grid = box.findViewById(R.id.CloudServiceHubGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        Map document = (Map) grid.getAdapter().getItem(1);
        assertEquals("report", document.get("key_file_name"));
        View rowView = grid.getAdapter().getView(1, null, grid);
        ViewHolder row = (ViewHolder) rowView.getTag();
        // The icon becomes visible only after the thumbnail has loaded, and the bitmap cache then
        // holds it under the thumbnail URL.
        waitFor(() -> row.mainIcon.getVisibility() == View.VISIBLE);
        assertNotNull(row.mainIcon.getDrawable());
        assertNotNull(BitmapCache.getBitmap((String) document.get("key_file_thumbnail_url")));

        // Choosing the document downloads it and hands it to the print screen.
        grid.performItemClick(rowView, 1, 1);
        Intent print = nextStarted(box);
        assertEquals(PrintActivityForDoc.class.getName(), print.getComponent().getClassName());
        assertEquals("application/pdf", print.getType());
        // The downloaded file is named from the document name plus .pdf and holds exactly the
        // service's bytes.
        File downloaded = new File(((Uri) print.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("report.pdf", downloaded.getName());
        assertArrayEquals(REPORT, Files.readAllBytes(downloaded.toPath()));
        // The job the printer receives contains the PDF's bytes as text.
        assertTrue(CloudTests.printOnDocumentScreen(print, 1, printerRule.printer).contains(new String(REPORT)));

        // A search from the menu opens a hub of the matches in the whole service.
        MenuItem search = shadowOf(box).getOptionsMenu().findItem(3);
        ((SearchView) search.getActionView()).setQuery("old", true);
        // Submitting the query starts a search hub; "old" matches only d2, which sits in f1 rather
        // than in the root being viewed.
        Intent results = nextStarted(box);
        assertEquals("old", results.getStringExtra(CloudServiceHubActivity.EXTRA_SEARCH_KEYWORD));
        ListView found = open(results).findViewById(R.id.CloudServiceHubList);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("old report", ((Map) found.getAdapter().getItem(0)).get("key_file_name"));
    }

    @Test
    public void savesScannedPagesIntoTheChosenFolder() throws Exception {
        File scan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        // The PDF bytes serve as the page's content; only the file name ends in .jpg, and the
        // upload is compared byte for byte.
        Files.write(scan.toPath(), REPORT);
        ArrayList<Uri> pages = new ArrayList<>();
        pages.add(Uri.fromFile(scan));
        // In scan-store mode the hub opens on folder f1 of box, carrying the list of page Uris to
        // save.
        Intent intent = new Intent()
                .putExtra(CloudServiceHubActivity.EXTRA_IS_SCAN_STORE, true)
                .putExtra(CloudServiceHubActivity.EXTRA_SCAN_FILE_PATH, pages)
                .putExtra(CloudServiceHubActivity.EXTRA_SERVICE_ID, "box")
                .putExtra(CloudServiceHubActivity.EXTRA_FILE_ID, "f1");
        CloudServiceHubActivity folder = open(intent);

        folder.findViewById(R.id.CloudserviceHubSaveButton).performClick();
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(naming).getView()).setText("Week 12");
        // The naming dialog's view is the text field itself, and its text becomes the stored file
        // name.
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(folder::isFinishing);
        // A saved scan closes the chain of hubs back to the scan screen.
        assertEquals(CloudServiceHubActivity.RESULT_CLOSE, shadowOf(folder).getResultCode());
        // The page is stored in f1 as the typed name plus .jpg, with its bytes unchanged.
        assertArrayEquals(REPORT, cloud.document("box", "f1", "Week 12.jpg"));
    }
}
