/*
 * A Runnable that gathers URIs from an incoming Intent, copies them to files with
 * PrintingHelper.copyUrisToFiles and posts an ImageLaunchTask with the resulting paths to the
 * activity's handler. The copy runs on whichever thread runs this Runnable, and the follow-up runs
 * on the handler's thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class IntentUriLoader implements Runnable {
    final PrintMenuActivity activity;
    final Intent intent;

    IntentUriLoader(PrintMenuActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        java.util.List<Uri> uris = null;

        // getData() wins: when it is set, ClipData items are ignored. With neither present,
        // nothing is copied or posted.
        if (intent.getData() != null) {
            uris = new ArrayList<Uri>();
            uris.add(intent.getData());
        } else if (intent.getClipData() != null) {
            uris = new ArrayList<Uri>();
            ClipData clipData = intent.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                uris.add(item.getUri());
            }
        }
        if (uris != null) {
            final java.util.List<String> paths = PrintingHelper.copyUrisToFiles(uris, activity);
            activity.handler.post(new ImageLaunchTask(this, paths));
        }
    }
}
