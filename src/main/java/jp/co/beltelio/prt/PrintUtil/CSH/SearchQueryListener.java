/*
 * Forwards a submitted search query to handler as msg.obj with arg1 left at zero, and returns true
 * so SearchView treats the submit as handled; text changes fall through to SearchView's default
 * behavior.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
	CloudServiceHubActivity activity;
	Handler handler;

	SearchQueryListener(CloudServiceHubActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		Message msg = new Message();
    	msg.obj = query;
		handler.sendMessage(msg);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}
}
