/*
 * Checks at run time that each signing certificate of this app hashes, via
 * PrintingHelper.sha256Hex, to one expected SHA-256 fingerprint. It returns true only when at
 * least one signature exists and all of them match.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class SignatureVerifier {
    final PrintPermissionChecker permissionChecker;

    SignatureVerifier(PrintPermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    /**
     * アプリの署名証明書のハッシュ値が期待値と一致しているかを実行時に判定する
     */
    public boolean verifySignature(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            // Looks up this app's own package; a NameNotFoundException is caught below and yields
            // false.
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            // With GET_SIGNATURES this holds the package's signing certificates; a missing or empty
            // array is treated as a failed check.
            Signature[] signatures = info.signatures;
            // case: no signature?
            if (signatures == null || signatures.length == 0) {
                Log.d(permissionChecker.logTag, "No signature");
                return false;
            }

            // The comparison is exact and case-sensitive, so sha256Hex must produce uppercase hex
            // with no separators for a certificate to pass.
            for (Signature signature : signatures) {
                // toByteArray gives the encoded certificate bytes that the fingerprint is computed
                // over.
                byte[] encoded = signature.toByteArray();
                // ハッシュ値算出
                String fingerprint = PrintingHelper.sha256Hex(encoded);

                // 期待する証明書のハッシュ値と異なる場合は不一致として返す
                if (!fingerprint.equals("1043CFA5E40D949F2D108757E7F301BA3F42383C040D47EEB8BE698AC7A5FC35")) {
                    // The first mismatch logs the computed fingerprint and ends the check; later
                    // signatures are not examined.
                    Log.e(permissionChecker.logTag, "Invalid public key certificate:" + fingerprint);
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(permissionChecker.logTag, "Unknown error", e);
            return false;
        }

        // Reached only when every signature matched.
        return true;
    }
}
