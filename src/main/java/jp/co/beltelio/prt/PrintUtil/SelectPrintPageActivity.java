/*
 * Shows print preview pages and lets the user remove one by tapping it. onCreate wires the
 * preview's touch listener and a GestureDetector whose PageTapListener calls
 * showDeleteConfirmation for the tapped page.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Toast;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class SelectPrintPageActivity extends PreviewActivity {
    private final String confirmTitle = "Confirm Image/Web Deletion";

    /**
     * These inherited fields are set in the constructor, so they hold these values before any
     * lifecycle method runs.
     */
    public SelectPrintPageActivity() {
        layoutId = R.layout.select_print_page_activity;
        restoreRequested = true;
        loaded  = false;
    }

    /**
     * The dialog's listeners receive this activity and the page; the screen name is reported only
     * when the app returns a print helper.
     */
    void showDeleteConfirmation(PreviewPageView page) {
        PrintingHelper.showSimpleAlertDialog(this,
                null, this.getString(R.string.aleat_deselect_image), "aleat_deselect_image", true,
                new PrintPageClickListener(this, page), new SelectPageDialogListener(this));

        final AnalyticsTracker2 tracker = ((PrintUtilApp)getApplication()).getPrintHelper();
        if (tracker != null) { tracker.sendScreenName(confirmTitle); }
    }

    View previewView;
    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hint toast appears only on a fresh start, not after a state restore.
        if (savedInstanceState == null) {
            Toast.makeText(this, R.string.print_setting_init_msg, Toast.LENGTH_LONG).show();
        }

        previewLayout.setShowNoPrintableItem(false);
        previewLayout.setPreviewViewOnTouchListener(new PagePreviewTouchListener(this));
        gestureDetector = new GestureDetector(this, new PageTapListener(this));

        final String title = getString(R.string.menu_preview);
        getSupportActionBar().setTitle(title);
        setTitle(title);
    }
}
