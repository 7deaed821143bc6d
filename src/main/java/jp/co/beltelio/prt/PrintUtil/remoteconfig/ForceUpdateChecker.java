/*
 * Decides whether the installed app must be updated and shows the dialog that enforces it.
 * isUpdateNeeded hands the remote version value to VersionChecker. showUpdateDialog reads the
 * title, message and button texts from remote config, reports the case to analytics and wires its
 * listeners. StoreOpenListener calls back into getStoreId and openStore, and
 * ForceUpdateExitListener finishes the activity.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.beltelio.prt.PrintUtil.AnalyticsTracker2;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.VersionChecker;
import jp.co.beltelio.prt.PrintUtil.SetupAction;

/**
 * 強制アップデートチェッククラス
 * <p>
 * 強制アップデートが必要かどうかの判定を行う
 */
class ForceUpdateChecker {

    private Context context;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public ForceUpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Tries the Play Store app URI first; if no activity handles it, falls back to the web page
     * for the same id. The fallback call is not wrapped, so a second ActivityNotFoundException
     * reaches the caller.
     */
    final void openStore(final Activity activity, final String storeId) {
        try {
            final String market = "market://details?id=" + storeId;
            openUrl(activity, market);
        } catch (ActivityNotFoundException e) {
            final String url = "https://play.google.com/store/apps/details?id=" + storeId;
            openUrl(activity, url);
        }
    }

    /**
     * A remote store id is used when set; an empty value means the app's own package name, so by
     * default this app's store page opens.
     */
    final String getStoreId(final Activity activity) {
        String storeId = RemoteConfig.getInstance().getStringValue("force_update_store_id");
        if (storeId.isEmpty()) storeId = activity.getPackageName();
        return storeId;
    }

    private void openUrl(final Activity activity, final String url) {
        final Intent ri = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK starts the store in its own task, apart from the activity that
        // StoreOpenListener finishes right after.
        ri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(ri);
    }

    public void showUpdateDialog(final Activity activity) {
        String message = RemoteConfig.getInstance().getStringValue("force_update_message");
        String title = RemoteConfig.getInstance().getStringValue("force_update_title");
        String negativeButton = RemoteConfig.getInstance().getStringValue("force_update_exit_button_text");
        if (negativeButton.isEmpty()) {
            negativeButton = activity.getString(R.string.item_close);
        }

        DialogInterface.OnClickListener negativeListener = new ForceUpdateExitListener(this, activity);

        String positiveButton;
        DialogInterface.OnClickListener positiveListener;
        final AnalyticsTracker2 helper = ((PrintUtilApp) activity.getApplication()).getPrintHelper();
        // Updatable case: an update button that opens the store and then finishes, plus an exit
        // button that finishes, reported as Update.
        if (RemoteConfig.getInstance().getBooleanValue("force_update_updatable")) {
            positiveButton = RemoteConfig.getInstance().getStringValue("force_update_update_button_text");
            if (positiveButton.isEmpty()) {
                positiveButton = activity.getString(R.string.csh_msg_upgrade);
            }
            positiveListener = new StoreOpenListener(this, activity);
            helper.sendRemoteConfig(SetupAction.Update);
        } else {
            // Not updatable: the exit listener and its text move into the positive slot and the
            // negative button is passed as null, so the only listener given closes the activity;
            // reported as Disable.
            positiveListener = negativeListener;
            negativeListener = null;
            positiveButton = negativeButton;
            negativeButton = null;
            helper.sendRemoteConfig(SetupAction.Disable);
        }

        PrintingHelper.createCancelableDialog(activity, title, message,
                "ForceUpdateChecker_showUpdateDialog", positiveButton, negativeButton, false,
                positiveListener, negativeListener);
    }

    /**
     * 強制アップデートが必要かをリモートコンフィグの値とVersionCheckerで判定し返却する
     *
     * @return 強制アップデートが必要ならtrue
     */
    public boolean isUpdateNeeded() {
        /**
         * 判定条件
         * リモートコンフィグからversionのキーを取得する キーがない場合はバージョンチェックしない
         */
        final VersionChecker versionChecker = new VersionChecker(context);
        final String version = RemoteConfig.getInstance().getStringValue("force_update_version");

        if (version.isEmpty()) return false;

        return versionChecker.matchesVersion(version);
    }
}
