/*
 * Receives the printer's capability and decides how printing goes on. With a capability it saves
 * the model name and the pdfDirect and xdwDirect support flags, checks the job against the
 * capability, and either prints by capability or shows a dialog with the error message and the
 * reasons. With null it falls back to the saved product name and starts printing with no
 * capability. Either way, the connecting dialog is then dismissed unless the activity is
 * destroyed.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.a.CapabilityCallback;
import jp.co.beltelio.prt.PrintUtil.a.PrintSettingsChecker;

/**
 * プリンタ情報からカラー条件チェック
 */
class PrintCapabilityCallback implements CapabilityCallback {
    final InPrintingActivity activity;
    final PrinterSettingsLoader printJob;

    PrintCapabilityCallback(InPrintingActivity activity, PrinterSettingsLoader printJob) {
        this.activity = activity;
        this.printJob = printJob;
    }

    /**
     * プリンタから capability を取得完了した際のコールバック
     *
     * @param capability プリンタのケイパビリティ、または null（取得失敗時）
     */
    @Override
    public void onCapability(PrintCapability capability) {
        // null means the capability fetch failed.
        if (capability != null) {
            String modelName = activity.printer.getModelName();
            PrinterPreferences.saveProductName(modelName, activity);
            PrinterAddress pdfDirect = InPrintingActivity.toSupportStatus(activity, capability.pdfDirect);
            PrinterAddress xdwDirect = InPrintingActivity.toSupportStatus(activity, capability.xdwDirect);
            PrinterPreferences.saveDirectFlags(pdfDirect, xdwDirect, activity);
            PrintSettingsChecker checker = new PrintSettingsChecker(capability, activity.getApplicationContext());
            // Image jobs are checked under the photo print settings and other jobs under the
            // document ones; only a failed check shows the warning.
            boolean check = activity.isImagePrinting ? checker.checkScan(printJob) : checker.checkPrint(printJob);
            if (check) {
                InPrintingActivity.printByCapability(activity, printJob, modelName, capability);
            } else {
                activity.showCantUseSettingsDialog(printJob, modelName, capability, checker.getErrorMessage(), checker.getReasons());
            }
        } else {
            String modelName = PrinterPreferences.getProductName(activity);
            activity.startPrinting(printJob, modelName, null);
        }
        // Runs after printing starts or after the warning dialog appears, and is skipped for a
        // destroyed activity so its dialog is not touched.
        if (!activity.isDestroyed()) {
            this.activity.dismissConnectingDialog();
        }
    }
}
