/*
 * Feeds remote config values to MainActivity and checks the dialogs they trigger. serve puts the
 * values on the FirebaseRemoteConfig singleton as defaults before AppStart.startAccepted builds
 * the main screen. alert reads the dialog from the framework fragment tagged "alert_dialog". One
 * test presses the update dialog's positive button and expects a store intent and a finishing
 * activity; the other opens menu item 1, expects no activity to be started, and expects the main
 * screen to stay open after the dialog is dismissed.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** Remote config values decide the force-update and the cloud-service-disabled dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Takes alternating keys and values, so serve("a","1","b","2") sets {a=1, b=2}; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static void serve(String... keyValues) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) values.put(keyValues[i], keyValues[i + 1]);
        FirebaseRemoteConfig.getInstance().setDefaults(values);
    }

    private static AlertDialog alert(MainActivity main) {
        // Idles first so a dialog fragment committed during startup is attached; returns null when
        // none is tagged.
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) main.getFragmentManager().findFragmentByTag("alert_dialog");
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    @Test
    public void aVersionToUpdateGetsTheUpdateDialogWhichOpensTheStore() throws Exception {
        serve("force_update_version", "2.5.1,2.5.2", "force_update_title", "Update", "force_update_message", "Please update",
                "force_update_updatable", "true");
        MainActivity main = AppStart.startAccepted();
        AlertDialog dialog = alert(main);
        assertTrue(dialog.isShowing());
        // Accepting opens the store page for this package and finishes the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDisabledVersionCannotOpenTheCloudServiceHub() throws Exception {
        serve("csh_disabled_version", "2.5.2", "csh_disabled_title", "Cloud", "csh_disabled_message", "Not available");
        MainActivity main = AppStart.startAccepted();
        shadowOf(main).clickMenuItem(1);
        // The menu tap starts nothing and shows the disabled dialog in its place.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = alert(main);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Dismissing this dialog leaves the app running, unlike the update dialog.
        assertFalse(main.isFinishing());
    }
}
