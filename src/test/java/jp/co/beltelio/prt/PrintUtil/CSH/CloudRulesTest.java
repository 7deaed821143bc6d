/*
 * Checks how the cloud screens react to token and connection failures, using CloudServiceStandIn
 * with one service and an OAuthTokenManager for the app. Each test sets up one condition, opens a
 * screen, then answers the alert that names the condition. The conditions are unknown tokens, a
 * rejected client certificate and no active network.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudServiceStandIn;
import jp.co.beltelio.prt.PrintUtil.LicenseActivity;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.alertSaying;
import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.nextStarted;
import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The token and error rules the cloud screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {
    private Application app;
    private CloudServiceStandIn cloud;
    private OAuthTokenManager tokens;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServiceStandIn.start();
        cloud.addService("box", "Box");
        tokens = new OAuthTokenManager(app);
    }

    @Test
    public void aRefusedRefreshAsksForSignInBeforeConverting() throws Exception {
        // The licence is accepted on its own screen and storage permission is granted before the
        // conversion starts.
        Robolectric.buildActivity(LicenseActivity.class).setup().get()
                .findViewById(R.id.license_agree_button).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cloud.provisionClientKey();
        // These are tokens the service never issued, so a refresh is refused.
        tokens.saveTokens("unknown", "unknown", 0L, app);
        ConveniencePrintConvActivity conversion = ConveniencePrintTest.convert(app, "plan.pptx", new byte[] {1});

        // The conversion stops for a sign-in alert, and the negative answer closes the conversion
        // screen.
        AlertDialog login = alertSaying(app.getString(R.string.csh_convenience_login_alert));
        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(conversion::isFinishing);
    }

    @Test
    public void aRejectedClientCertificateClearsTheTokensAndOffersAnUpgrade() throws Exception {
        String[] issued = cloud.issueTokens();
        // These tokens were issued by the service, so only the rejected certificate causes the
        // failure.
        tokens.saveTokens(issued[0], issued[1], 0L, app);
        cloud.rejectClientCertificate(true);
        CloudServiceHubActivity hub = Robolectric.buildActivity(CloudServiceHubActivity.class).setup().get();

        AlertDialog upgrade = alertSaying(app.getString(R.string.err_certificate_invalid_pk));
        // The tokens are already cleared while the alert is showing.
        assertFalse(tokens.hasRefreshToken());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(hub).getDataString());
    }

    @Test
    public void withoutANetworkTheHubReportsAnUnknownHost() throws Exception {
        // With no active network info the hub reports an unknown host, and confirming the alert
        // closes the hub.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CloudServiceHubActivity hub = Robolectric.buildActivity(CloudServiceHubActivity.class).setup().get();

        AlertDialog error = alertSaying(app.getString(R.string.err_certificate_unknownHost));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(hub::isFinishing);
    }
}
