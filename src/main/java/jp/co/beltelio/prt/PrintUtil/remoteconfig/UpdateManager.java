/*
 * Public entry point for remote config checks. It installs defaults and fetches at start-up,
 * refreshes and enforces a forced update, and tests the disabled-version case, showing dialogs and
 * sending analytics events when a check matches.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.app.Activity;
import android.content.Context;

import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;

public class UpdateManager {

    public static void initRemoteConfig() {
        // Defaults go in before the fetch, so reads return defined values even before any fetch
        // completes.
        RemoteConfig.setDefaults();
        RemoteConfig.fetchConfigDefault();
    }

    public static void refreshConfig(final Activity activity) {
        // The fetch is asynchronous, so the check right after reads the values already active, not
        // those from this fetch.
        RemoteConfig.fetchConfigDefault();
        checkForceUpdate(activity);
    }

    public static boolean checkCsbDisabled(final Activity activity, boolean finish) {
        final CsbChecker csbChecker = new CsbChecker(activity);
        final boolean disabled = csbChecker.isDisabled();
        if (disabled) {
            csbChecker.showDisabledDialog(activity, finish);
            ((PrintUtilApp)activity.getApplication()).getPrintHelper().sendCsbDisable();
        }
        return disabled;
    }

    public static boolean isForceUpdateNeeded(final Context context) {
        final ForceUpdateChecker checker = new ForceUpdateChecker(context);
        final boolean updateNeeded = checker.isUpdateNeeded();
        return updateNeeded;
    }

    private static void checkForceUpdate(final Activity activity) {
        final ForceUpdateChecker checker = new ForceUpdateChecker(activity);
        final boolean updateNeeded = checker.isUpdateNeeded();
        if (updateNeeded) {
            checker.showUpdateDialog(activity);
        }
    }
}
