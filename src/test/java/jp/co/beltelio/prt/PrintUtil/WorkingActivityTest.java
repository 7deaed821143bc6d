/*
 * One test opens the photo work screen with three picture files, moves the first page behind the
 * second in the grid, deletes the page then in front, and starts the print settings. The move is
 * done by calling the grid's touch callback directly, after laying the grid out so its view
 * holders exist. The move decides which page the delete removes, so the steps must run in this
 * order.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;

/** Photo work screen: pages added, reordered, deleted, then handed on to the print settings. */
@RunWith(RobolectricTestRunner.class)
public class WorkingActivityTest {

    /**
     * Writes three bytes under the given name in dir and returns a file URI; the steps below rely
     * on the file's name and its existence on disk.
     */
    private static Uri picture(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(new byte[]{1, 2, 3});
        }
        return Uri.fromFile(f);
    }

    @Test
    public void pagesAreReorderedDeletedAndHandedToPrintSettings() throws Exception {
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(picture(dir, "a.jpg"));
        uris.add(picture(dir, "b.jpg"));
        uris.add(picture(dir, "c.jpg"));
        Intent intent = new Intent();
        // The URIs are passed under the key the screen reads for pages dropped on it, with
        // PrintSource.Multi as the document's location.
        intent.putParcelableArrayListExtra("KEY_IMAGE_URI_FROM_DRAGDROP", uris);
        intent.putExtra(PrintSettingActivity.documentLocationKey, PrintSource.Multi);
        ActivityController<WorkingActivity> controller = Robolectric.buildActivity(WorkingActivity.class, intent).setup();
        WorkingActivity activity = controller.get();
        assertEquals(3, activity.pageManager.getCount());

        // reorder: the grid's drag moves the first page behind the second
        activity.findViewById(R.id.working_btn_grid).performClick();
        RecyclerView grid = activity.findViewById(R.id.working_grid);
        // Without a measure and layout the grid has no children, and
        // findViewHolderForAdapterPosition would give null for both pages.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = grid.findViewHolderForAdapterPosition(1);
        // onMove on the callback stands in for a drag; afterwards the order is b, a, c, so b.jpg
        // is first.
        assertTrue(new WorkingItemTouchCallback(activity, 0, 0).onMove(grid, first, second));
        assertEquals("b.jpg", ((PicItem) activity.pageManager.getItems().get(0)).getUri().getLastPathSegment());

        // delete the current page (the first) through the confirmation dialog
        activity.pageManager.setCurrentPage(0);
        activity.findViewById(R.id.working_btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's button posted before the count is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.pageManager.getCount());
        assertEquals(activity.getString(R.string.working_msg_item_added, 2),
                ((TextView) activity.findViewById(R.id.working_count)).getText().toString());
        assertTrue(!new File(dir, "b.jpg").exists());

        // on to the print settings with the remaining pages
        activity.findViewById(R.id.working_btn_print).performClick();
        // The print settings screen is not started at once; the loop idles the main looper every
        // 100 ms and gives up after 50 tries, about five seconds.
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(PrintSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PrintSource.Multi, next.getSerializableExtra(PrintSettingActivity.documentLocationKey));
    }
}
