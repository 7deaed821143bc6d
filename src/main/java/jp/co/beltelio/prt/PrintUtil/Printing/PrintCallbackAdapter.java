/*
 * Routes drawing progress to the controller and passes error text on only for one specific error
 * code.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class PrintCallbackAdapter implements ProgressCallback {
    final PrintController target;

    PrintCallbackAdapter(PrintController target) {
        this.target = target;
    }

    @Override
    public void onProgress(float amount) {
        target.reportDrawProgress(amount);
    }

    @Override
    public void onPageFinished(int errorCode, String errorMessage, String errorDetail) {
        // Pages that finish with any other code, including success, leave the controller's error
        // info untouched.
        if (errorCode == 20) {
            target.setErrorInfo(errorMessage, errorDetail);
        }
    }
}
