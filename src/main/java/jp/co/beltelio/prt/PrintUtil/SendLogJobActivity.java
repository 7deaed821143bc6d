/*
 * Screen for the job-log option: a switch stores whether job logs are kept and a button sends
 * them. Both controls start from LogUtil.isSendLogJob, and shareLogZip hands a zip file to another
 * app through a send intent.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class SendLogJobActivity extends AppCompatActivity {

    /**
     * The zip goes out as the Uri from PrintingHelper.getFileUri; when no installed app accepts an
     * application/zip send, an alert is shown instead of starting the intent.
     */
    void shareLogZip(File zipFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_STREAM, PrintingHelper.getFileUri(this, zipFile));
        if (intent.resolveActivity(getPackageManager()) == null) {
            PrintingHelper.showSimpleAlertDialog(this, null,
                    getString(R.string.dlg_support_err_cannotHandleZip), "dlg_support_err_cannotHandleZip", false, null, null );
        } else {
            // The read grant lets the receiving app open the Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_log_job);

        final String title = getString(R.string.act_about_msg_sendJobLog);
        getSupportActionBar().setTitle(title);
        setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SwitchCompat switchJobLog = (SwitchCompat) findViewById(R.id.switch_sendLogJob_saveJob);
        final Button sendLogButton = (Button) findViewById(R.id.btn_sendLogJob_send);
        final AnalyticsTracker2 tracker = ((PrintUtilApp) getApplication()).getPrintHelper();

        // The send button starts enabled only when the stored setting is on.
        final boolean isOn = LogUtil.isSendLogJob(this);
        switchJobLog.setChecked(isOn);
        sendLogButton.setEnabled(isOn);
        // Switch changes go to WifiDirectCheckListener, which receives the send button and tracker
        // along with this activity.
        switchJobLog.setOnCheckedChangeListener(new WifiDirectCheckListener(this, sendLogButton, tracker));
        sendLogButton.setOnClickListener(new SendLogClickListener(this, tracker));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                retVal = true;
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
}
