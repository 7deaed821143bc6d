/*
 * Base activity for menu screens with a shared options menu. onResume derives loggedIn from
 * whether OAuthTokenManager holds a refresh token. onMenuOpened shows either the login or the
 * logout item based on that flag. onOptionsItemSelected maps item ids 0 to 6 to logout
 * confirmation, cloud login, about, OSS license, support page, store page and the send-information
 * dialog. Cases that set an intent break out to a single startActivity call, while the others
 * return early.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.CSH.CloudServiceHubActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.remoteconfig.UpdateManager;

public class MainBaseActivity extends AppCompatActivity {
    /**
     * Created lazily in onResume, and by subclasses such as MainActivity in onCreate, before
     * hasRefreshToken is read.
     */
    OAuthTokenManager prefHelper = null;

    /**
     * Shows a confirm/cancel dialog. The actual logout happens in LogoutConfirmListener.
     */
    protected void confirmLogout() {
		String msg = getString( R.string.csh_confirm_logout );
		PrintingHelper.createAlertDialog(this, null, msg, "confirm_logout_from_csh", null, null, true, new LogoutConfirmListener(this), new LogoutCancelListener(this));
	}

    MenuItem logoutMenuItem = null;
    MenuItem loginMenuItem = null;
    /**
     * Refreshed only in onResume, so a login or logout made elsewhere shows in the menu after the
     * next resume.
     */
    protected boolean loggedIn = false;
    /**
     * Builds the send-information agreement dialog. Its text comes from a raw HTML resource, and
     * its checkbox starts from the stored preference. SendInfoDialogListener saves the checkbox
     * state when OK is pressed.
     */
    protected void showSendingAgreementDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sending_setting_layout 
                                      ,(ViewGroup)findViewById(R.id.sendingAgreeLayout));

        String sendingStuff = PrintingHelper.readRawResource(R.raw.information, this);
        TextView text = (TextView) layout.findViewById(R.id.sending_agreement_text);
        text.setText(Html.fromHtml(sendingStuff));

        CheckBox cb = (CheckBox) layout.findViewById(R.id.sending_agreement_cb);
        SharedPreferences sharedPref =
            PreferenceManager.getDefaultSharedPreferences(this);

        // The checkbox starts checked when the preference has never been written.
        cb.setChecked(sharedPref.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true));

        ScrollView scroller = new ScrollView(this);
        scroller.addView(layout);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // With setCancelable(false) the dialog closes only through OK or Cancel. Cancel has no
        // listener and just dismisses.
        dialog.setPositiveButton(android.R.string.ok, new SendInfoDialogListener(this))
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel, null)
            .setView(scroller)
            .setTitle(getString(R.string.main_menu_send))
            .create().show();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		logoutMenuItem = menu.add(Menu.NONE, 0, Menu.NONE, R.string.csh_menu_logout);
		loginMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.csh_menu_login);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.Version_Title); //about
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.OSSLicense_title);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.SupportButton_Title);
        menu.add(Menu.NONE, 5, Menu.NONE, R.string.title_download_new_application);
        menu.add(Menu.NONE, 6, Menu.NONE, R.string.main_menu_send);
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Exactly one of login and logout is visible at a time.
		logoutMenuItem.setVisible( loggedIn );
		loginMenuItem.setVisible( !loggedIn );
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
		// Ids 0, 5 and 6, along with the cloud-disabled path of 1, return early. Ids 1 to 4 set
		// intent and fall through to the shared startActivity call.
		switch (item.getItemId()) {
		case 0:
			// log out
			confirmLogout();
			return true;
		case 1:
			// When checkCsbDisabled reports true, the selection is consumed without opening the
			// cloud screen.
			if (UpdateManager.checkCsbDisabled(this, false) == true) return true;
			intent = new Intent(this, CloudServiceHubActivity.class);
			break;
        case 2:
            intent = new Intent(this, AboutActivity.class);
            break;

        case 3: {
            PrintUtilApp appHelper = (PrintUtilApp)getApplication();

            AnalyticsTracker2 printHelper = appHelper.getPrintHelper();
            // Analytics are sent only when the app has a tracker. The screen opens either way.
            if (printHelper != null) {
                printHelper.sendSupportEvent(UiEvent.OSSLicense);
            }
            intent = new Intent(this, OSSLicenseActivity.class);
        }
        break;

        case 4: {
            PrintUtilApp appHelper = (PrintUtilApp)getApplication();

            AnalyticsTracker2 printHelper = appHelper.getPrintHelper();
            if (printHelper != null) {
                printHelper.sendSupportEvent(UiEvent.Support);
            }

            intent = new Intent(this, WebActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.Support_URL));
        }
        break;

        case 5: {
            Intent nacIntent = new Intent(Intent.ACTION_VIEW);

            try {
                // Same fallback as MainActivity's download button: market scheme first, then the
                // https listing.
                nacIntent.setData(Uri.parse("market://details?id=com.fujifilm.fb.prt.PrintUtility"));
                startActivity(nacIntent);
            }catch (ActivityNotFoundException anfe) {
                nacIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fujifilm.fb.prt.PrintUtility"));
                startActivity(nacIntent);
            }
            return true;
        }
        case 6:
            showSendingAgreementDialog();
            return true;
        // Ids 7 and 8 are never added in onCreateOptionsMenu, but they are consumed as handled.
        case 7:
        case 8:
            return true;
		default:
			return false;
		}

		// Reached only by the cases that break out of the switch with intent set.
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( prefHelper == null ) {
			prefHelper = new OAuthTokenManager( this );
		}
		// Recomputed on every resume, so onMenuOpened reflects the token state as of the last time
		// the activity came to the foreground.
		loggedIn = prefHelper.hasRefreshToken();
	}

}
