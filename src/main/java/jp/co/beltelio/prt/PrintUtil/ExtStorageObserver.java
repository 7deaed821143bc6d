/*
 * Tracks whether external storage is usable with two flags: mounted is set by a mount broadcast,
 * and ready is set only when a media-scanner-finished broadcast follows while mounted. An unmount
 * broadcast, or a failed checkStorage poll, clears both flags, shows a no-storage alert and calls
 * onUnmounted. Reaching ready dismisses that alert and calls onScanFinished. register and
 * unregister bind and release the broadcast receiver on a given activity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class ExtStorageObserver {
    /**
     * Called after ready becomes true, from both handleIntent and checkStorage.
     */
    protected void onScanFinished() { throw null; }
    protected void onUnmounted() { }
    protected void onMounted() { }

    private Context context;
    /**
     * Holds the alert from showNoStorageError so it can be dismissed later; reset to null after
     * dismissal so a repeated dismissal does nothing.
     */
    DialogFragment errorDialog;

	private BroadcastReceiver mediaReceiver = new ReceiverForwarder(this);

    private boolean mounted;
    private boolean ready;

	public ExtStorageObserver(final Context context) {
        this.context = context;
	}

	public boolean isReady() {
	    return ready;
    }

    void handleIntent(Intent intent) {
		final String action = intent.getAction();

		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            mounted = true;
		}
		else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
		    // A scanner-finished broadcast with no mount seen since the last unmount is ignored,
		    // so ready stays false.
		    if (mounted) {
                Log.v("PrintUtil.ExtStorageObserver", "ACTION_MEDIA_MOUNTED");
                dismissErrorDialog();
                this.ready = true;
                onScanFinished();
            }
		}
		else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            Log.v("PrintUtil.ExtStorageObserver", "ACTION_MEDIA_UNMOUNTED");
            showNoStorageError();
            this.ready = false;
            this.mounted = false;
            onUnmounted();
		}
	}

    private void dismissErrorDialog() {
        if (this.errorDialog != null)
        {
            this.errorDialog.dismiss();
            this.errorDialog = null;
        }
    }

    private void showNoStorageError() {
        this.errorDialog = PrintingHelper.showSimpleAlertDialog(this.context, null, this.context.getString(R.string.err_no_strage), "err_no_strage", true, new ClearSelectionListener(this), null);
    }

    public void register(Activity activity) {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry a file: Uri as data, and an IntentFilter with no data scheme
        // would not match intents that have data.
        intentFilter.addDataScheme("file");
        activity.registerReceiver(mediaReceiver, intentFilter);
    }

    public boolean checkStorage() {
        // Polls the current state directly instead of waiting for broadcasts; the success path
        // does not dismiss an alert that is already showing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mounted = true;
            ready = true;
            onScanFinished();
            return true;
        }
        else {
            mounted = false;
            ready = false;
            onUnmounted();
            showNoStorageError();
            return false;
        }
    }

    public void unregister(Activity activity) {
        try {
            activity.unregisterReceiver(mediaReceiver);
        }
        catch (IllegalArgumentException e) {
            Log.i("PrintUtil.ExtStorageObserver", "Receiver is not registered.");
        }
    }
}
