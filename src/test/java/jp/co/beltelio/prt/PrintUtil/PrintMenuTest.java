package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import jp.co.beltelio.prt.PrintUtil.CSH.CloudServiceHubActivity;
import jp.co.beltelio.prt.PrintUtil.CSH.ConveniencePrintConvActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** The print menu: photos, a document by type, a web page, the cloud service hub. */
@RunWith(RobolectricTestRunner.class)
public class PrintMenuTest {

    private static PrintMenuActivity openPrintMenu() throws Exception {
        MainActivity main = AppStart.startAccepted();
        ListView list = main.findViewById(R.id.MainList);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PrintMenuActivity.class, intent).setup().get();
    }

    private static void click(PrintMenuActivity menu, int position) {
        ListView list = menu.findViewById(R.id.MainList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void photosDocumentWebPageAndCloudHubOpenTheirScreens() throws Exception {
        TestDocuments.install();
        PrintMenuActivity menu = openPrintMenu();
        click(menu, 1);
        assertEquals(WorkingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, 2);
        assertEquals(WebActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, 3);
        assertEquals(CloudServiceHubActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // A picked document is handed on by its type.
        click(menu, 0);
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        Uri pdf = TestDocuments.add("report.pdf", "%PDF-1.4\n%%EOF\n".getBytes());
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pdf));
        Intent print = waitForStart(menu);
        assertNotNull(print);
        assertEquals(PrintActivityForDoc.class.getName(), print.getComponent().getClassName());
        assertEquals("application/pdf", print.getType());

        click(menu, 0);
        pick = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity();
        Uri docx = TestDocuments.add("letter.docx", new byte[]{'P', 'K', 3, 4});
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(docx));
        Intent convert = waitForStart(menu);
        assertNotNull(convert);
        assertEquals(ConveniencePrintConvActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals("application/msword", convert.getType());
    }
}
