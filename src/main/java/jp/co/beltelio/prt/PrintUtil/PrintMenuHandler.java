/*
 * Main-thread handler that finishes a background document load for PrintMenuActivity. It closes
 * the activity's progress dialog, then branches on message.arg1. A value of 1 or 2 shows an error
 * alert. A value of 3 opens ConveniencePrintConvActivity, and 0 opens PrintActivityForDoc. Both
 * screens receive an ACTION_SEND intent built from a String[] of {uri, MIME type} in message.obj.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import jp.co.beltelio.prt.PrintUtil.CSH.ConveniencePrintConvActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrintMenuHandler extends Handler
{
    final PrintMenuActivity activity;

    PrintMenuHandler(PrintMenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // The dialog closes before any branching, so it closes even when the message is ignored.
        this.activity.progressDialog.dismiss();
        Intent intent;
        if (message.arg1 != 0)
        {
            if (message.arg1 == 1)
            {
                this.activity.showSimpleAlert(this.activity, "", this.activity.getString(R.string.menu_err_msg_unsupported), "menu_err_msg_unsupported");
                return;
            }
            if (message.arg1 == 2)
            {
                this.activity.showSimpleAlert(this.activity, "", this.activity.getString(R.string.err_main_msg_connotGetImage), "err_main_msg_connotGetImage");
                return;
            }
            // Any other arg1 value, or a missing payload, ends here with only the dialog closed.
            if (message.arg1 != 3 || message.obj == null)
            {
                return;
            }
            Uri uri = Uri.parse(((String[])message.obj)[0]);
            intent = new Intent(this.activity, ConveniencePrintConvActivity.class);
            intent.setAction("android.intent.action.SEND");
            intent.setType(((String[])message.obj)[1]);
            intent.putExtra("android.intent.extra.STREAM", uri);
        }
        else
        {
            if (message.obj == null)
            {
                return;
            }
            Uri uri = Uri.parse(((String[])message.obj)[0]);
            intent = new Intent(this.activity, PrintActivityForDoc.class);
            intent.setAction("android.intent.action.SEND");
            intent.setType(((String[])message.obj)[1]);
            intent.putExtra("android.intent.extra.STREAM", uri);
            // Only the document path receives a document type, which PrintingHelper works out from
            // the URI.
            intent.putExtra(PrintSettingActivity.documentSourceKey, PrintingHelper.getDocumentType(uri));
        }
        // Both targets are marked as reading a local source.
        intent.putExtra(PrintSettingActivity.documentLocationKey, PrintSource.Local);
        this.activity.startActivity(intent);
    }
}
