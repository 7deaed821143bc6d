/*
 * Carries out one scan-preview menu action on the current image set through ScanPreviewActivity.
 * It collects the set's URIs, records the share target, and then shares, sends to the cloud hub,
 * saves or prints them. After the switch, the progress dialog is closed by posting
 * DismissProgressRunnable to the handler, including for an action code no case handles.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.CSH.CloudServiceHubActivity;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.remoteconfig.UpdateManager;

/**
 * Task to process menu actions.
 */

class MenuActionTask implements Runnable {

    final ProgressDialog dialog;
    final int action;
    final CharSequence title;
    final Handler handler;
    final ScanPreviewActivity activity;

    MenuActionTask(ScanPreviewActivity activity, int action, CharSequence title,
            Handler handler, ProgressDialog dialog) {

        this.activity = activity;
        this.action = action;
        this.title = title;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        // The URI list is read once and used by every branch; case 5 hands it to the hub as
        // EXTRA_SCAN_FILE_PATH.
        ArrayList<Uri> files = activity.scanFragment.getCurrentImageSetUriList(activity);

        // Action codes 2 to 6 are handled; any other value only leads to the progress dialog being
        // closed.
        switch (action) {
            case 4: // Send to Other Entry.
                activity.shareDocuments(files, title);

                activity.recordShareTarget(ShareTarget.Other);
                break;

            case 3: // Share with Share Target
                activity.shareContent(files, title);

                activity.recordShareTarget(ShareTarget.Share);
                break;

            case 5: // Send to Cloud Target
                // The hub opens, and the Cloud target is recorded, only when checkCsbDisabled
                // returns false. The hub runs in scan-store mode, and its result comes back to
                // ScanPreviewActivity under cloudRequestCode.
                if (!UpdateManager.checkCsbDisabled(activity, false)) {
                    activity.recordShareTarget(ShareTarget.Cloud);

                    Intent browseIntent = new Intent(activity, CloudServiceHubActivity.class);
                    browseIntent.putExtra(CloudServiceHubActivity.EXTRA_IS_SCAN_STORE, true);
                    browseIntent.putExtra(CloudServiceHubActivity.EXTRA_SCAN_FILE_PATH, files);

                    activity.startActivityForResult(browseIntent, activity.cloudRequestCode);
                }
                break;

            case 2:
                activity.recordShareTarget(ShareTarget.Album);
                // Store out to Associated Connector.
                activity.saveToAssociatedConnector(files);
                break;

            case 6: {
                activity.recordShareTarget(ShareTarget.Print);

                /*
                 * Launch the Print feature.
                 */
                List sources = new ArrayList<>();
                // Each scanned page becomes one PrintImage, so three URIs give three print sources
                // in their list order.
                for ( Uri file : files ) {
                    PrintImage pimg = new PrintImage(file, activity);
                    sources.add(pimg);
                }

                Intent printSettingIntent = PrintJobs.createPrintIntent(activity,
                        PrintSettingActivity.class, sources, false);
                // The extras mark the job as a local camera document and carry the activity's clip
                // mode, gradation flag and rotation into the print settings screen.
                printSettingIntent.putExtra(PrintSettingActivity.documentSourceKey, DocumentType.Camera);
                printSettingIntent.putExtra(PrintSettingActivity.documentLocationKey, PrintSource.Local);
                printSettingIntent.putExtra(PrintSettingActivity.documentPageLiftTypeKey, activity.clipMode);
                printSettingIntent.putExtra(PrintSettingActivity.documentCorrectionKey, activity.gradationEnabled);
                printSettingIntent.putExtra(PrintSettingActivity.documentRotationKey, activity.rotated);

                activity.startActivity(printSettingIntent);
                break;
            }
        }

        // Clear off the progress bar.
        handler.post(new DismissProgressRunnable(this));
    }
}
