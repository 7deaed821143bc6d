/*
 * Drives MainActivity under Robolectric and checks where its list entries and options-menu items
 * lead. Each test starts the app through AppStart.startAccepted, then reads from the activity's
 * shadow the intent it asked to start, so no screen is really launched. The capture entry also
 * needs a camera activity registered and the permission callback run by hand. The login test
 * builds the options menu itself, saves OAuth tokens, and reopens the menu to see the two login
 * items swap.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.beltelio.prt.PrintUtil.CSH.CloudServiceHubActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** The main screen: its menu entries and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Taps the row at position by building that row's view from the adapter and clicking it, then
     * takes the next intent the activity asked to start. The intent is consumed, so a second call
     * sees only later starts; it is null if the row started nothing.
     */
    private static Intent click(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.MainList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void printScanAndCaptureEntriesOpenTheirScreens() throws Exception {
        // A camera app is installed.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The package manager shadow gets an activity plus a filter for ACTION_IMAGE_CAPTURE, so a
        // query for apps that answer that action finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));

        // Each click below reads and consumes one started intent, so the two asserts check one
        // intent each, in click order.
        MainActivity main = AppStart.startAccepted();
        assertEquals(PrintMenuActivity.class.getName(), click(main, 1).getComponent().getClassName());
        assertEquals(ScanSettingActivity.class.getName(), click(main, 3).getComponent().getClassName());

        // Capture asks for the camera first, then starts the capture intent.
        click(main, 5);
        // Row 5 does not start the camera at once: it first requests CAMERA with request code 60,
        // and that same code is passed back to onRequestPermissionsResult below.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(60, shadowOf(main).getLastRequestedPermission().requestCode);
        // The grant is made on the application shadow before the callback runs, so the recorded
        // permission state and the result array agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(60, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The capture intent appears only after the granted result, and its EXTRA_OUTPUT Uri must
        // use the content scheme.
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
    }

    /**
     * findItem gives null for an id the menu lacks, so a wrong id makes the visibility asserts
     * throw rather than fail cleanly.
     */
    private static MenuItem item(Menu menu, int id) {
        return menu.findItem(id);
    }

    @Test
    public void optionsMenuOpensAboutLicencesInformationSendingSupportAndTheStore() throws Exception {
        // clickMenuItem takes a menu item id, so 2, 3, 4, 5 and 6 must be the ids the activity's
        // options menu uses.
        MainActivity main = AppStart.startAccepted();
        shadowOf(main).clickMenuItem(2);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(3);
        assertEquals(OSSLicenseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The information-sending agreement (what it decides: AnalyticsTest).
        shadowOf(main).clickMenuItem(6);
        // Item 6 opens a dialog rather than a screen; its agreement checkbox must already be
        // ticked here.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().<CheckBox>findViewById(R.id.sending_agreement_cb).isChecked());

        shadowOf(main).clickMenuItem(4);
        Intent support = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), support.getComponent().getClassName());
        // The support page's address travels in EXTRA_TEXT and must equal the Support_URL string
        // resource.
        assertEquals(main.getString(R.string.Support_URL), support.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(5);
        // With activity checks off, which is Robolectric's default, the market: intent is recorded
        // as started even though nothing handles it.
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        // Without a store app, the store's web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes an intent with no handler fail to start, so the market
        // intent no longer goes through. A resolve entry for the https Play address and a browser
        // whose filter takes VIEW, DEFAULT and https give the fallback something to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/")), new android.content.pm.ResolveInfo());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // The same item clicked again must now take the fallback path, so the recorded intent
        // carries the https scheme.
        shadowOf(main).clickMenuItem(5);
        assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void logInOrOutIsOfferedByTheStoredToken() throws Exception {
        // The controller is kept so the activity can be paused and resumed after tokens are saved.
        ActivityController<? extends Activity> controller = AppStart.startAcceptedController();
        MainActivity main = (MainActivity) controller.get();
        // The menu is filled into a RoboMenu by hand, and visibility is read after onMenuOpened,
        // which is called again later to pick up the saved tokens.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        // With no stored token, item 1 shows and item 0 is hidden; item 1 then leads to
        // CloudServiceHubActivity.
        assertTrue(item(menu, 1).isVisible());
        assertFalse(item(menu, 0).isVisible());
        shadowOf(main).clickMenuItem(1);
        assertEquals(CloudServiceHubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The tokens expire an hour ahead (3600000 ms), so they are still valid when read. Pause
        // and resume run the lifecycle before the menu is opened again.
        new OAuthTokenManager(main).saveTokens("access", "refresh", System.currentTimeMillis() + 3600000L, main);
        controller.pause().resume();
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(item(menu, 0).isVisible());
        assertFalse(item(menu, 1).isVisible());

        // Item 0 shows a confirm dialog fragment tagged alert_dialog; the looper is idled first
        // because fragment transactions commit asynchronously.
        shadowOf(main).clickMenuItem(0);
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment confirm = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("alert_dialog");
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the logout run before the refresh token is checked
        // to be gone.
        ShadowLooper.idleMainLooper();
        assertFalse(new OAuthTokenManager(main).hasRefreshToken());
    }
}
