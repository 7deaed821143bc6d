package jp.co.beltelio.prt.PrintUtil.CSH;

/**
 * Upgrade button of the invalid-certificate dialog of the convenience print screen: opens the
 * app's store page, as CertificateUpgradeListener does.
 */
class UpgradeClickListener extends CertificateUpgradeListener {
    UpgradeClickListener(ConveniencePrintConvActivity activity) {
        // Same behaviour as the superclass; only the activity type is narrower.
        super(activity);
    }
}
