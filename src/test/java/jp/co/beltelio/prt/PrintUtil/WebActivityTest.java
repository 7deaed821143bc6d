/*
 * One test walks the web page screen from the main screen's menu through loading a typed address,
 * adding a bookmark, opening it from the bookmark list, deleting it, and starting printing.
 * Results between screens are handed over by hand: the bookmark screen is built from the intent
 * the web screen started, and its result is passed back with receiveResult.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;

/** The web page screen: load a page, add, list, choose and delete bookmarks, hand the page on to printing. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadBookmarkAndPrintAPage() throws Exception {
        // The main screen's Support entry opens the web page screen.
        MainActivity main = AppStart.startAccepted();
        // Menu item 4 is the main screen's Support entry, which starts the web screen.
        shadowOf(main).clickMenuItem(4);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // A typed address without a scheme is loaded over http.
        web.urlEditText.setText("www.example.com/page");
        // Releasing Enter in the address field is what starts the load.
        web.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://www.example.com/page", shadowOf(web.webView).getLastLoadedUrl());

        // Add a bookmark through the options menu's dialog.
        shadowOf(web).clickMenuItem(5);
        // Menu item 5 has just opened this dialog, so it is the latest one shown.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.EditTextTitle)).setText("Example");
        ((EditText) add.findViewById(R.id.EditTextUrl)).setText("http://www.example.com/other");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // List the bookmarks.
        shadowOf(web).clickMenuItem(6);
        // The bookmark list is started for a result; the recorded request is kept to send the
        // result back later.
        ShadowActivity.IntentForResult open = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(BookmarkActivity.class.getName(), open.intent.getComponent().getClassName());
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, new Intent(open.intent)).setup().get();
        ListView list = bookmarks.findViewById(R.id.BookmarkList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Example", ((BookmarkItem) list.getAdapter().getItem(0)).getTitle());

        // Choosing it loads its page.
        list.performItemClick(null, 0, 0);
        shadowOf(web).receiveResult(open.intent, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
        assertEquals("http://www.example.com/other", shadowOf(web.webView).getLastLoadedUrl());

        // Delete it with a long press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Deleting asks for confirmation first; idling the main looper lets the list's update run
        // before its count is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());

        // Print the page.
        web.findViewById(R.id.ButtonPrint).performClick();
        Intent print = shadowOf(web).getNextStartedActivity();
        assertEquals(PrintSettingActivity.class.getName(), print.getComponent().getClassName());
        // The print settings screen is told the document is a web page through the
        // documentSourceKey extra.
        assertEquals(DocumentType.Web, print.getSerializableExtra(PrintSettingActivity.documentSourceKey));
    }
}
