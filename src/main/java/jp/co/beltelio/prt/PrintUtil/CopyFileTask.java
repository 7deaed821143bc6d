/*
 * Copies a document from a source Uri to a target file path in the background. The content is
 * first copied into the cache directory under a random UUID name through PrintingHelper, then
 * renamed onto the path of the second Uri. Cancellation is checked before the copy starts and
 * again after it, and a cancelled task deletes its temporary copy. Once the copy finishes, the
 * target path is removed from the activity's imageTasks map while holding that map's lock.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class CopyFileTask extends AsyncTask<Uri, Void, Void> {
    final WorkingActivity activity;
    Context context;
    public CopyFileTask(WorkingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Expects at least two Uris: uris[0] is the source and uris[1] is the destination, whose
     * getPath() is used as a plain file path. If the task is already cancelled on entry, nothing
     * is copied and the imageTasks entry is left in place.
     */
    protected Void saveUriToFile(Uri... uris) {
        if (!isCancelled()) {
            File tempFile;

            Uri uri = uris[0];
            Uri targetUri = uris[1];
            File targetFile;
            // A random UUID name keeps parallel copies from sharing a cache file.
            String fileName = UUID.randomUUID().toString();

            try {
                // copy to cache dir
                tempFile = PrintingHelper.copyUriToCacheDir(context, uri, fileName);
                targetFile = new File(targetUri.getPath());

                // A null from copyUriToCacheDir leaves the target untouched, although the
                // imageTasks entry is still cleared below.
                if (tempFile != null) {
                    if (isCancelled()) {
                        tempFile.delete();
                    } else {
                        tempFile.renameTo(targetFile);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs even after an IOException, so a failed copy still drops its path from
            // imageTasks. Other threads can test that key to see whether a copy is still running.
            synchronized (activity.imageTasks) {
                if (activity.imageTasks.containsKey(targetUri.getPath())) {
                    activity.imageTasks.remove(targetUri.getPath());
                }
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Uri[] params) {
        return saveUriToFile(params);
    }
}
