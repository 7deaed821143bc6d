package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * Handles the result for {@link IpAddressFragment}; on RESULT_UNDEFINED it refreshes the app's print jobs and finishes the activity.
 */
class ClearAndFinishCallback extends PrinterRegisterHelper {
    final IpAddressFragment owner;

    ClearAndFinishCallback(IpAddressFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onAcquisitionResult(int i, PrintJobInfo jobInfo) {
        super.onAcquisitionResult(i, jobInfo);
        dismissProgress();

        // Auto orientation is turned off for every result, not only on failure.
        PrintingHelper.setAutoOrientation(this.owner.getActivity(), Boolean.valueOf(false));
        // For RESULT_UNDEFINED, the app's print jobs are refreshed for the new printer before the
        // activity finishes with result -1 (RESULT_OK).
        if (i == PrinterRegisterHelper.RESULT_UNDEFINED) {
            ((PrintUtilApp) this.owner.getActivity().getApplication()).cancelAllPrintJobs();
            this.owner.getActivity().setResult(-1);
            this.owner.getActivity().finish();
        }
    }
}
