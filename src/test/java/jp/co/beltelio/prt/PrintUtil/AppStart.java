package jp.co.beltelio.prt.PrintUtil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * Starts the app as Android does (the manifest's launcher activity) and goes through the licence
 * agreement and the support-period notice with their own buttons.
 */
final class AppStart {
    private AppStart() {
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // Each test is a new app process: FileProvider's static cache of paths from an earlier
        // test's process would point into that test's folders.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Opens the licence screen the activity asked for; null when it asked for none. */
    static ActivityController<LicenseActivity> openLicence(Activity asker) {
        ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        if (request == null || request.intent.getComponent() == null
                || !LicenseActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            return null;
        }
        // Kept for answerLicence, which must follow a non-null openLicence. Because the field is
        // static, it holds only the latest request.
        licenceRequest = request;
        shadowOf(asker).getNextStartedActivity(); // the same start, as seen by getNextStartedActivity
        return Robolectric.buildActivity(LicenseActivity.class, request.intent).setup();
    }

    private static ShadowActivity.IntentForResult licenceRequest;

    /** Presses one of the licence screen's buttons and hands its result back to the asker. */
    static void answerLicence(Activity asker, LicenseActivity licence, int buttonId) {
        licence.findViewById(buttonId).performClick();
        ShadowActivity shadow = shadowOf(licence);
        // The result goes back on the request's own intent, so the asker's shadow can find the
        // request it was started with.
        shadowOf(asker).receiveResult(licenceRequest.intent, shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The support-period notice on screen, or null. */
    static AlertDialog supportNotice() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The list can hold dialogs that are already closed, so only one still showing counts.
            // The notice is told apart by its checkbox.
            if (d.isShowing() && d.findViewById(R.id.dont_show_again_cb) != null) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * The notice must be on screen. With none, supportNotice returns null and this fails with a
     * NullPointerException.
     */
    static void closeSupportNotice(boolean doNotShowAgain) {
        AlertDialog notice = supportNotice();
        ((CheckBox) notice.findViewById(R.id.dont_show_again_cb)).setChecked(doNotShowAgain);
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The launcher activity after the licence is accepted and the notice closed. */
    static MainActivity startAccepted() throws ClassNotFoundException {
        return (MainActivity) startAcceptedController().get();
    }

    static ActivityController<? extends Activity> startAcceptedController() throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = launch();
        Activity main = controller.get();
        ActivityController<LicenseActivity> licence = openLicence(main);
        // Null when the licence was already accepted, as on a later start.
        if (licence != null) {
            answerLicence(main, licence.get(), R.id.license_agree_button);
        }
        // The notice is closed with the box unticked, so it still shows on the next start.
        if (supportNotice() != null) {
            closeSupportNotice(false);
        }
        return controller;
    }
}
