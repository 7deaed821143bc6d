/*
 * Copies content Uris into the app cache under random UUID file names while a spinner that cannot
 * be cancelled is shown, then reports back. onPreExecute shows the dialog and doInBackground runs
 * copyUris off the main thread. onPostExecute then dismisses the dialog and gives the listener the
 * result code and the list of copied file Uris. The code is the constructor's value on success and
 * -11 after an IOException.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class CopyToCacheTask extends AsyncTask<ArrayList, Void, Integer> {
    private Context context = null;
    private ResultCallback listener = null;
    private ProgressDialog progressDialog = null;
    private ArrayList copiedUris;
    /**
     * Returned unchanged when the loop finishes without an IOException.
     */
    private Integer resultCode;

    public CopyToCacheTask(final Context context, final ResultCallback listener, final Integer resultCode) {
        this.context = context;
        this.listener = listener;
        this.resultCode = resultCode;
    }

    protected Integer copyUris(final ArrayList... params) {
        copiedUris = new ArrayList();

        // Only the first argument list is read; any further lists passed to execute are ignored.
        final ArrayList<Uri> originalUris = params[0];

        Cursor myCursor = null;
        for (int n=0; n < originalUris.size(); n++) {
            Uri oriUri = originalUris.get(n);

            try {
                myCursor = context.getContentResolver().query(oriUri, null, null, null, null);
                // A Uri for which the resolver returns no cursor is skipped without changing the
                // result code.
                if (myCursor != null) {
                    myCursor.moveToFirst();

                    String filename = myCursor.getString(myCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)); // Get original file name
                    // A name with no dot makes lastIndexOf return -1, which yields an empty
                    // extension.
                    final int dotIndex = filename.lastIndexOf(".");
                    // Only the text from the last dot is kept, e.g. scan.v2.pdf becomes a UUID
                    // followed by .pdf.
                    filename = UUID.randomUUID().toString() + (dotIndex >= 0 ? filename.substring(dotIndex) : ""); // Generate GUID name for internal storage

                    final File destFile = PrintingHelper.copyUriToCacheDir(context, oriUri, filename);
                    // A null result from the copy helper drops that Uri silently, so the list can
                    // be shorter than the input.
                    if(destFile != null) {
                        final Uri destUri = Uri.fromFile(destFile);
                        copiedUris.add(destUri);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On the first IOException the files copied so far are deleted and the loop stops,
                // leaving later Uris unprocessed.
                resultCode = -11;

                myCursor.close();

                // Delete already copied files
                if (copiedUris != null) {
                    for (int j=0; j < copiedUris.size(); j++) {
                        File delFile = new File(((Uri)copiedUris.get(j)).getPath());
                        delFile.delete();
                    }
                }

                return resultCode;
            }
        }

        if (myCursor != null) {
            myCursor.close();
        }

        return resultCode;
    }

    protected void deliverResult(Integer resultCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Called from onPostExecute on the main thread; the listener is invoked unconditionally,
        // so it must be non-null.
        listener.onResult(resultCode, copiedUris);
    }

    @Override
    protected Integer doInBackground(ArrayList... params) {
        return copyUris(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.indicator_make_printingimage));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
