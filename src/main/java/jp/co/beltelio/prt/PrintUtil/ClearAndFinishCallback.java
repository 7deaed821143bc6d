package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

/**
 * Handles the result for {@link IpAddressFragment}; on RESULT_UNDEFINED it clears the helper's list and finishes the activity.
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
        // For RESULT_UNDEFINED, the shared helper's item list is cleared before the activity
        // finishes with result -1 (RESULT_OK), so the caller does not see stale entries.
        if (i == PrinterRegisterHelper.RESULT_UNDEFINED) {
            ((PrintUtilApp) this.owner.getActivity().getApplication()).getPgHelper().getItems().clear();
            this.owner.getActivity().setResult(-1);
            this.owner.getActivity().finish();
        }
    }
}
