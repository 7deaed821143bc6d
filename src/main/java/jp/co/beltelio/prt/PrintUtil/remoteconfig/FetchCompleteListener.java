/*
 * Handles the completion of a remote config fetch. On success it activates the fetched values, and
 * in developer mode it logs the outcome with a dump of current values. In every case it then
 * passes the same task on to the caller's listener.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class FetchCompleteListener implements OnCompleteListener {
    final FirebaseRemoteConfig config;
    final OnCompleteListener listener;

    FetchCompleteListener(FirebaseRemoteConfig config, OnCompleteListener listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void onComplete(Task task) {
        // Only a successful fetch is activated, so a failure keeps the previously active values or
        // the defaults.
        if (task.isSuccessful()) {
            config.activateFetched();
        }
        if (config.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            if (task.isSuccessful()) {
                Log.d(RemoteConfig.TAG, "Firebase Remote Config Fetch success\r\n" + RemoteConfig.dumpConfig());
            } else {
                Log.d(RemoteConfig.TAG, "Firebase Remote Config Fetch fail");
            }
        }
        listener.onComplete(task);
    }
}
