package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import cloud.CloudServiceStandIn;
import jp.co.beltelio.prt.PrintUtil.CloudCertificateActivity;
import jp.co.beltelio.prt.PrintUtil.MainActivity;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.alertSaying;
import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.nextStarted;
import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full sign-in round trip: from the main menu through the sign-in page, a token refresh on the
 * first listing, and log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    private CloudServiceStandIn cloud;

    @Before
    public void setUp() {
        cloud = CloudServiceStandIn.start();
        cloud.addService("box", "Box");
    }

    @Test
    public void signInStoresTokensRequestsRefreshThemAndLogOutClearsThem() throws Exception {
        // Tokens shorter-lived than the app's 30 s margin are refreshed before each request.
        cloud.setTokenLifetime(20);
        // The main screen's log-in menu item opens the hub.
        MainActivity main = CloudTests.startApp();
        // Accepting the licence re-imports the client key from the app's encrypted asset, which
        // these sources lack: the stand-in puts its client key in again.
        cloud.provisionClientKey();
        shadowOf(main).clickMenuItem(1);
        Intent open = nextStarted(main);
        assertEquals(CloudServiceHubActivity.class.getName(), open.getComponent().getClassName());
        // No tokens are stored in this test, so the hub goes to the sign-in page.
        CloudServiceHubActivity hub = Robolectric.buildActivity(CloudServiceHubActivity.class, open).setup().get();

        // Without a refresh token the hub opens the sign-in page.
        Intent signIn = nextStarted(hub);
        assertEquals(CloudCertificateActivity.class.getName(), signIn.getComponent().getClassName());
        CloudCertificateActivity page = Robolectric.buildActivity(CloudCertificateActivity.class, signIn).setup().get();
        WebView web = page.findViewById(R.id.cloudcert_webview);
        ShadowWebView shadowWeb = shadowOf(web);
        // The test plays the browser: the sign-in server redirects to the app's callback.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowWeb.getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so that the 302 and its Location (the app's callback) can be
        // handed to the WebViewClient as a WebView would.
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        // true means the client handled the callback itself instead of loading it.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, authorize.getHeaderField("Location")));
        waitFor(page::isFinishing);
        Intent result = shadowOf(page).getResultIntent();
        // A successful sign-in reports 200 under key_certificate_result.
        assertEquals(200, result.getIntExtra("key_certificate_result", 0));

        OAuthTokenManager tokens = new OAuthTokenManager(hub);
        String signedInRefresh = tokens.getRefreshToken(hub);
        assertTrue(cloud.isRefreshTokenValid(signedInRefresh));

        // Handing the result back makes the hub load the service list.
        shadowOf(hub).receiveResult(signIn, Activity.RESULT_OK, result);
        ListView list = hub.findViewById(R.id.CloudServiceHubList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Box", ((Map) list.getAdapter().getItem(0)).get("key_service_name"));
        // The list request went out with a refreshed pair; the spent refresh token is void.
        assertNotEquals(signedInRefresh, tokens.getRefreshToken(hub));
        assertFalse(cloud.isRefreshTokenValid(signedInRefresh));
        assertTrue(cloud.isRefreshTokenValid(tokens.getRefreshToken(hub)));

        // Log out from the menu and confirm.
        shadowOf(hub).clickMenuItem(2);
        AlertDialog confirm = alertSaying(hub.getString(R.string.csh_confirm_logout));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(hub::isFinishing);
        assertFalse(tokens.hasRefreshToken());
        assertFalse(tokens.isAccessTokenValid(hub));
        // After log-out the access token reads as an empty string.
        assertEquals("", tokens.getAccessToken(hub));
    }
}
