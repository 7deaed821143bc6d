/*
 * Hides the preview activity's progress view when run, reading the view at that moment and doing
 * nothing if it is null.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class DelayedHideTask implements Runnable {
    final PreviewLoadThread owner;
    
    DelayedHideTask(PreviewLoadThread thread) {
        this.owner = thread;
    }
    
    @Override
	public void run() {
        View view = owner.activity.progressView;
        if( view != null )
            view.setVisibility(View.INVISIBLE);
    }
}
