package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

/**
 * Compares the installed version name with versions named by the remote config.
 */
public class VersionChecker {
    private final Context context;

    public VersionChecker(Context context) {
        this.context = context;
    }

    /**
     * The installed version name, or an empty string if the package info cannot be read.
     */
    public String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        } catch (Throwable e) {
            Log.e("VersionChecker", "getPackageInfo failed. " + e);
        }
        return "";
    }

    /**
     * True when the installed version is one of the comma-separated versions, e.g. "1.0.0,1.0.1".
     */
    public boolean matchesVersion(String versions) {
        String installed = getVersionName();
        // A null list throws NullPointerException. Entries are trimmed, so "1.0.0, 1.0.1" matches
        // "1.0.1".
        for (String v : versions.split(",")) {
            if (v.trim().equals(installed)) {
                return true;
            }
        }
        return false;
    }
}
