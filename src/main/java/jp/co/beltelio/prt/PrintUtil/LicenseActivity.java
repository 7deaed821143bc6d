/*
 * Shows the license text and an information-sharing agreement, and records the user's answer.
 * shouldShowLicense compares the version name stored at the last agreement with the installed
 * app's version name, so each new version asks again. Agreeing stores that version and the sharing
 * choice from the checkbox, sends an acceptance event and rebuilds the JwtTokenSigner key store
 * before returning RESULT_OK. Declining sends a decline event and returns RESULT_CANCELED.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class LicenseActivity extends AppCompatActivity {
    /**
     * Returns true whenever the stored agreed version differs from the installed version name.
     */
    public static Boolean shouldShowLicense(final Context context) {
        final String key = "LicenseVersion";
        // preference読み込み
        final SharedPreferences pref
        = PreferenceManager.getDefaultSharedPreferences(context);

        final String agreed = pref.getString(key, "");
        final String version = getVersionName(context);
        return !agreed.equals(version);
    }

    private static String getVersionName(final Context context) {
        // Any failure, including a missing package, is logged and yields the empty default rather
        // than an exception.
        String versionName = "";

        // バージョンの取得
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (Throwable e) {
            Log.e("LicenseActivity", "getPackageInfo failed. " + e);
        }

        return versionName;
    }

    private void loadSendingAgreementText() {
        final String licenseText
        = PrintingHelper.readRawResource(R.raw.information, this);
        final TextView textView = (TextView)findViewById(R.id.sending_agreement_text);
        textView.setText(licenseText);
    }

    private void loadLicenseText() {
        final String licenseText
        = PrintingHelper.readRawResource(R.raw.license, this);

        final TextView textView = (TextView)findViewById(R.id.license_text);
        // The license resource is rendered as HTML, while the sharing text is set as plain text.
        textView.setText(Html.fromHtml(licenseText));

        // レビュー状態のリセット
        ReviewHelper.resetReview(this);
    }

    public void onClickAgreeButton(final View view) {
        SharedPreferences.Editor prefEditor
        = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Storing the current version name is what makes shouldShowLicense return false until the
        // version name changes.
        prefEditor.putString("LicenseVersion", getVersionName(this));
        prefEditor.putBoolean("InformationSharingAgreement", true);

        // 情報送信はチェックボックスの状態に従って保存する
        final CheckBox sharingAgreementCheckbox
        = (CheckBox) findViewById(R.id.sending_agreement_cb);
        // Stored from the checkbox state, as the comment above states.
        final boolean allowedSending = sharingAgreementCheckbox.isChecked();
        prefEditor.putBoolean("KEY_PREFERENCE_SEND_INFORMATION", allowedSending);

        // commit writes synchronously, so the agreement is persisted before the event is sent and
        // the activity finishes.
        prefEditor.commit();

        // ユーザーがライセンスに同意した場合のログを送信する
        ((PrintUtilApp)this.getApplication()).getPrintHelper().sendSupportEvent(UiEvent.EULAAccept);

        // KeyStoreの更新
        final JwtTokenSigner jwtTokenSigner
        = new JwtTokenSigner(this);
        // The store is cleared before it is stored, so the key store is rebuilt on every
        // agreement.
        jwtTokenSigner.clearKeyStore();
        jwtTokenSigner.storeKeyStore();
        
        // Activity の戻り値
        setResult(Activity.RESULT_OK, new Intent());

        finish();
    }

    public void onClickDisagreeButton(final View view) {
        // ユーザーがライセンスに同意しなかった場合のログを送信する
        ((PrintUtilApp)this.getApplication()).getPrintHelper().sendSupportEvent(UiEvent.EULADecline);
        
        // RESULT_CANCELED lets the caller tell a decline from an agreement.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_activity);
        PrintUtilApp.setActivityTitle(this, R.string.License_Title);
        this.setTitle(this.getString(R.string.License_Title));

        loadLicenseText();

        final CheckBox sharingAgreementCheckbox
        = (CheckBox) findViewById(R.id.sending_agreement_cb);
        // Starts checked; the value saved on agreement follows the checkbox state.
        sharingAgreementCheckbox.setChecked(true);

        loadSendingAgreementText();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // バックキーを無効にする
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips the default back handling, so only the
            // agree and disagree buttons close this screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
