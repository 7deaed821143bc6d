/*
 * Fetch completion listener that does nothing, for fetches whose result no caller waits on.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class NoopCompleteListener implements OnCompleteListener {
    @Override
    public void onComplete(Task task) {
    }
}
