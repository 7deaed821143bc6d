package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import cloud.CloudServiceStandIn;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;

import static org.robolectric.Shadows.shadowOf;

/** Waits for the cloud screens' worker threads, and signs in against the stand-in. */
final class CloudTests {
    private CloudTests() {
    }

    /** Runs the main looper until the condition holds; the screens' network work runs on threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the given one starts, waiting for it. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * The shown alert with this message, waiting for it. (Every screen also shows the app's
     * signature-check alert under Robolectric, so alerts are told apart by their message.)
     */
    static AlertDialog alertSaying(String message) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(android.R.id.message);
                if (dialog instanceof AlertDialog && dialog.isShowing() && text != null
                        && message.equals(text.getText().toString())) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Stores a token pair the stand-in issued, as a finished sign-in leaves it. */
    static void signIn(Context context, CloudServiceStandIn cloud) {
        String[] tokens = cloud.issueTokens();
        new OAuthTokenManager(context).saveTokens(tokens[0], tokens[1], System.currentTimeMillis() + 3600000L, context);
    }
}
