/*
 * Registration helper tied to a BonjourFragment. Each acquisition result goes to the base class
 * first. Then the progress is dismissed and auto orientation is reset to false. Only
 * RESULT_UNDEFINED also stops discovery and finishes the activity with result -1.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ProgressOperationListener extends PrinterRegisterHelper {
    final BonjourFragment fragment;
    
    ProgressOperationListener(BonjourFragment fragment, Context ctx) {
        super(ctx);
        this.fragment = fragment;
    }
    
    @Override
    public void onAcquisitionResult(int result, PrintJobInfo info) {
        super.onAcquisitionResult(result, info);
        this.dismissProgress();
        PrintingHelper.setAutoOrientation(this.fragment.getActivity(), false);
        if( result == RESULT_UNDEFINED ) {
            fragment.discovery.stopDiscovery();
            fragment.getActivity().setResult(-1);
            fragment.getActivity().finish();
        }
    }
}
