/*
 * NFC registration listener for RegisterPrinterActivity. It lets the parent class handle the
 * result first, then closes the progress dialog. It then maps the result code to a UI action and a
 * "Success" or "Fail" status on the JobTimeRecord from fetchPrinterInfo. Whatever the branch, the
 * record is sent through printerSettings.sendNfcTap at the end.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.NfcUtil;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class RegisterNfcListener
        extends NfcPrinterConnector
{
    final RegisterPrinterActivity activity;

    RegisterNfcListener(RegisterPrinterActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onAcquisitionResult(int result, PrintJobInfo printJobInfo)
    {
        super.onAcquisitionResult(result, printJobInfo);
        JobTimeRecord record = fetchPrinterInfo();
        dismissProgress();
        if (result == PrinterRegisterHelper.RESULT_ERROR)
        {
            showErrorDialog(this.activity, false);
            record.setStatus("Fail");
        }
        else if (result == PrinterRegisterHelper.RESULT_NOT_FOUND)
        {
            // The job info is kept on the activity before fine-location access is requested with
            // request code 70, so the permission result can continue from it.
            this.activity.printJobInfo = printJobInfo;
            List permissions = new ArrayList<>();
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
            PrintingHelper.requestPermissions(this.activity, (String[])permissions.toArray(new String[0]), 70);
            record.setStatus("Fail");
        }
        else if (result == PrinterRegisterHelper.RESULT_UNDEFINED)
        {
            // This result counts as a successful registration. The activity returns RESULT_OK (-1)
            // and then closes as if Back had been pressed.
            record.setStatus("Success");
            this.activity.setResult(-1);
            this.activity.onBackPressed();
        }
        else if (result == PrinterRegisterHelper.RESULT_INVALID)
        {
            // A cancelled tap shows no dialog, and the cause is recorded only through the error
            // code.
            record.setStatus("Fail");
            record.setErrorCode("NFC_CANCELLED");
        }
        else
        {
            // A timeout asks the user to tap again. Any code not handled above shows the error
            // dialog with its flag set to true.
            if (result == PrinterRegisterHelper.RESULT_TIMEOUT)
            {
                NfcUtil.showNfcGuide(this.activity.getString(R.string.msg_nfc_guide_try_again), R.drawable.tap_information, this.activity);
            }
            else
            {
                showErrorDialog(this.activity, true);
            }
            record.setStatus("Fail");
        }
        this.printerSettings.sendNfcTap(record);
    }
}
