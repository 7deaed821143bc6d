/*
 * Checks that usage events reach GoogleAnalytics only while the information-sending agreement is
 * on. count tallies the sent hits by their event action. Each test drives the app through AppStart
 * and the options menu, then compares counts before and after the agreement changes.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** Usage events are kept by the analytics stand-in, and sent only while the user agrees. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Counts the hits whose "&ea" value equals the action; a hit without that key never matches.
     */
    private static long count(String action) {
        long n = 0;
        for (Map<String, String> hit : GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getSentHits()) {
            if (action.equals(hit.get("&ea"))) n++;
        }
        return n;
    }

    @Test
    public void eventsFollowTheInformationSendingAgreement() throws Exception {
        MainActivity main = AppStart.startAccepted();
        assertEquals(1, count(UiEvent.EULAAccept.getLabel()));

        // While the agreement is on, menu item 3 sends one OSSLicense event.
        shadowOf(main).clickMenuItem(3);
        assertEquals(1, count(UiEvent.OSSLicense.getLabel()));

        // The user withdraws the agreement: the same action sends nothing.
        shadowOf(main).clickMenuItem(6);
        // Item 6 opened this dialog; unticking its checkbox and confirming turns sending off.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.sending_agreement_cb)).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(3);
        // The count is still 1, so the second item 3 press was not sent.
        assertEquals(1, count(UiEvent.OSSLicense.getLabel()));
    }

    @Test
    public void aRefusalOnTheLicenceScreenIsKept() throws Exception {
        Activity main = AppStart.launch().get();
        LicenseActivity licence = AppStart.openLicence(main).get();
        ((CheckBox) licence.findViewById(R.id.sending_agreement_cb)).setChecked(false);
        // The sending box was unticked before agreeing, so the licence is accepted with sending
        // refused.
        AppStart.answerLicence(main, licence, R.id.license_agree_button);
        AppStart.closeSupportNotice(false);

        shadowOf(main).clickMenuItem(3);
        // No hits at all: a refusal made on the licence screen holds for later menu actions.
        assertEquals(0, count(UiEvent.OSSLicense.getLabel()));
    }
}
