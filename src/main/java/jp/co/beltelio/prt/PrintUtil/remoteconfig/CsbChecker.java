/*
 * Decides from remote config whether the running app version is disabled and, if so, shows a
 * dialog about it. isDisabled hands the remote version value to VersionChecker. showDisabledDialog
 * builds the dialog from the remote title, message and button text, with a click handler that
 * either finishes the activity or does nothing.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.VersionChecker;

/**
 * 配布停止版判定クラス
 * <p>
 * アプリ配布停止状態の判定を行う
 */
class CsbChecker {

    private Context context;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public CsbChecker(Context context) {
        this.context = context;
    }

    public void showDisabledDialog(final Activity activity, final boolean finish) {
        String title = RemoteConfig.getInstance().getStringValue("csh_disabled_title");
        String message = RemoteConfig.getInstance().getStringValue("csh_disabled_message");
        String button = RemoteConfig.getInstance().getStringValue("csh_disabled_button_text");

        // An empty remote button text falls back to the app's OK string resource.
        if (button.isEmpty()) {
            button = activity.getString(R.string.ok);
        }

        // With finish true the button closes the activity; otherwise its click handler does
        // nothing.
        DialogInterface.OnClickListener listener = finish ? new CsbExitListener(this, activity) :
                new CsbNoopListener(this);

        PrintingHelper.createCancelableDialog(activity, title, message,
                "CSBChecker_showErrorDialog", button, null, false,
                listener, null);
    }

    public boolean isDisabled() {
        final VersionChecker versionChecker = new VersionChecker(context);
        final String version = RemoteConfig.getInstance().getStringValue("csh_disabled_version");
        // An empty version value means no check is made, so the result is false.
        if (version.isEmpty()) return false;
        final boolean disabled = versionChecker.matchesVersion(version);
        return disabled;
    }
}
