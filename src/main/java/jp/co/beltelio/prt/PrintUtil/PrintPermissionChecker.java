/*
 * A process-wide singleton that holds the result of the app signing-certificate check.
 * verifyAndNotify runs SignatureVerifier, stores the outcome and reports a mismatch through the
 * analytics listener. isVerified returns false until verifyAndNotify has run.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

/**
 * 署名検証の結果を保持する
 * getInstance()でアクセス
 */
public class PrintPermissionChecker {
    /**
     * The log tag that SignatureVerifier uses for its messages.
     */
    final String logTag = PrintPermissionChecker.class.getName();

    private boolean verified = false;
    private static PrintPermissionChecker instance = new PrintPermissionChecker();

    private PrintPermissionChecker() {
    }

    public static PrintPermissionChecker getInstance() {
        return instance;
    }

    /**
     * 署名を検証し、一致しない場合は通知する
     */
    public void verifyAndNotify(Context context, AnalyticsTracker2 listener) {
        verified = new SignatureVerifier(this).verifySignature(context);
        if (!verified) listener.sendTamperDetection();
    }

    public boolean isVerified() {
        return verified;
    }
}
