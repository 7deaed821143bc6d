/*
 * Broadcast receiver tied to one job ID that passes a matching cancel broadcast on to a
 * CancelListener. onReceive ignores null intents, intents with any other action, and intents whose
 * TargetJobID extra is missing or differs from the stored ID.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CancelReceiver extends BroadcastReceiver {
    private String jobId = null;
    private CancelListener listener = null;

    /**
     * 指定したジョブIDのキャンセル要求を受け取るレシーバを生成します。
     *
     * @param jobId
     * @param listener
     */
    public CancelReceiver(String jobId, CancelListener listener) {
        this.jobId = jobId;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent == null) {
            return;
        }
    	final String action = intent.getAction();
        if (!"jp.co.beltelio.prt.PrintUtil.intentservice.cancel".equals(action)) {
            return;
        }
        final String targetJobId = intent.getStringExtra("TargetJobID");
        // The comparison is exact and case-sensitive, and a receiver built with a null jobId never
        // fires, since a non-null extra never equals null.
        if (targetJobId == null
                || !targetJobId.equals(jobId)) {
            return;
        }
        listener.onCancel();
    }
}
