package jp.co.beltelio.prt.PrintUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the media broadcasts on to the storage observer that registered it.
 */
class ReceiverForwarder extends BroadcastReceiver {
	final ExtStorageObserver observer;

	ReceiverForwarder(ExtStorageObserver observer) {
		this.observer = observer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		observer.handleIntent(intent);
	}
}
