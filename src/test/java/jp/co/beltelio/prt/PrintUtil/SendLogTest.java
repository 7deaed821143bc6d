/*
 * Drives the log export from start to finish. It first registers an activity that accepts
 * ACTION_SEND with type application/zip. Then it goes from the main screen's menu to the About
 * screen, from the About menu to the support code dialog, and from there to SendLogJobActivity. It
 * turns on job saving, sends, confirms, and opens the shared zip through the content resolver to
 * check that it holds the log line written by that switch.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * Log sending: from the About screen with the support code, the log is zipped and handed to a share
 * intent. Needs stubs/devices/logcat on PATH (the app runs the device's logcat command), which
 * prints the log Robolectric writes to target/device.log (robolectric.logging, set by surefire).
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogTest {

    @Test
    public void theCollectedLogGoesToAShareIntent() throws Exception {
        // An app that takes zip files is installed.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        // The package manager now lists one activity whose filter matches ACTION_SEND, the default
        // category and application/zip, so a query for a zip share finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter zip = new IntentFilter(Intent.ACTION_SEND);
        zip.addCategory(Intent.CATEGORY_DEFAULT);
        zip.addDataType("application/zip");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, zip);

        // Returns the main screen.
        MainActivity main = AppStart.startAccepted();
        // Menu item id 2 starts the About screen; its intent is taken from the shadow and built
        // here.
        shadowOf(main).clickMenuItem(2);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Menu.FIRST + 9 shows the support code dialog under the tag "support_code_fragment"; the
        // idle commits the fragment so the lookup finds it.
        shadowOf(about).clickMenuItem(Menu.FIRST + 9);
        ShadowLooper.idleMainLooper();
        SupportCodeDialog code = (SupportCodeDialog) about.getFragmentManager().findFragmentByTag("support_code_fragment");
        // The code goes into the dialog's messageEdit field before the positive button is pressed.
        code.messageEdit.setText("1962");
        ((AlertDialog) code.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sendLog = shadowOf(about).getNextStartedActivity();
        // A correct code leads to the log sending screen.
        assertEquals(SendLogJobActivity.class.getName(), sendLog.getComponent().getClassName());

        SendLogJobActivity activity = Robolectric.buildActivity(SendLogJobActivity.class, sendLog).setup().get();
        ((SwitchCompat) activity.findViewById(R.id.switch_sendLogJob_saveJob)).setChecked(true);
        Button send = activity.findViewById(R.id.btn_sendLogJob_send);
        // The send button is enabled without any other input.
        assertTrue(send.isEnabled());
        send.performClick();
        ShadowLooper.idleMainLooper();
        // Sending asks for confirmation in an alert under the tag "alert_dialog". The idle after
        // the positive click runs the queued work, so the share intent has been started by the
        // time it is read.
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/zip", share.getType());
        Uri zipUri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is handed over as a content URI, and it is read back through the application's
        // content resolver.
        assertEquals("content", zipUri.getScheme());
        ZipInputStream sent = new ZipInputStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(zipUri));
        // Only the first entry is read; readAllBytes then reads to the end of that entry.
        sent.getNextEntry();
        // The zipped log holds what the app logged in this run: job saving turned on above.
        assertTrue(new String(sent.readAllBytes()).contains("): cat:LOG,action:Log Job - Save,label:True"));
    }
}
