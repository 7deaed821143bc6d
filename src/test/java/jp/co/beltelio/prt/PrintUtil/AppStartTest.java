/*
 * Checks the app's start-up through the AppStart helpers. On a first launch the app asks for the
 * licence screen, and the answer either opens the main menu or finishes the activity. The
 * support-period notice appears on every launch until its do-not-show-again box is ticked. Later
 * launches in a test see the answers given in earlier ones.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** The app's start: licence agreement, main menu, support-period notice. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartShowsLicenceAndAcceptingLeadsToTheMainMenu() throws Exception {
        Activity main = AppStart.launch().get();
        ActivityController<LicenseActivity> licence = AppStart.openLicence(main);
        assertNotNull("licence agreement on first start", licence);

        AppStart.answerLicence(main, licence.get(), R.id.license_agree_button);
        assertFalse(main.isFinishing());
        ListView menu = main.findViewById(R.id.MainList);
        // Rows 1, 3 and 5 are checked against the print, scan and capture title strings.
        assertEquals(main.getString(R.string.item_print), title(menu, 1));
        assertEquals(main.getString(R.string.menu_scan), title(menu, 3));
        assertEquals(main.getString(R.string.title_capture), title(menu, 5));

        // Accepted once, the licence is not asked for again.
        assertNull(AppStart.openLicence(AppStart.launch().get()));
    }

    @Test
    public void decliningTheLicenceClosesTheApp() throws Exception {
        Activity main = AppStart.launch().get();
        ActivityController<LicenseActivity> licence = AppStart.openLicence(main);
        AppStart.answerLicence(main, licence.get(), R.id.license_disagree_button);
        // Declining finishes the activity and stores no acceptance, so the next launch asks for
        // the licence again.
        assertTrue(main.isFinishing());
        assertNotNull(AppStart.openLicence(AppStart.launch().get()));
    }

    @Test
    public void supportNoticeShowsOnEveryStartUntilDoNotShowAgainIsTicked() throws Exception {
        AppStart.launch();
        assertNotNull(AppStart.supportNotice());
        AppStart.closeSupportNotice(false);

        AppStart.launch();
        assertNotNull(AppStart.supportNotice());
        // Ticking the box on the second close is what keeps the notice from showing on the third
        // launch.
        AppStart.closeSupportNotice(true);

        AppStart.launch();
        assertNull(AppStart.supportNotice());
    }

    /**
     * Builds the row view for the position straight from the adapter rather than the laid-out
     * list, and reads its title text.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.main_item_title)).getText().toString();
    }
}
