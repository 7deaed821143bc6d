/*
 * Handles the cancel action by running briefly in the foreground, rebroadcasting the intent when
 * it names a target job, and replying NO_ERROR or SETTINGS_ERROR to the caller's Messenger. Other
 * actions get no reply.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

import android.content.Intent;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class CancelIntentService extends NotifyIntentService {

    public CancelIntentService() {
        super("CancelIntentService");
    }

    private void sendStatus(final int statusCode) {
        Message msg = new Message();
        msg.arg1 = statusCode;
        sendReply(msg);
    }

    @Override
    protected int getNotificationId() {
        // Differs from the print service's id 1, so the two foreground notifications don't replace
        // each other.
        return 2;
    }

    @Override
    protected NotificationCompat.Builder createNotificationBuilder(Intent intent) {
        NotificationCompat.Builder builder = super.createNotificationBuilder(intent);
        String statusMessage = intent.getStringExtra("Title");
        if(statusMessage == null || statusMessage.isEmpty()) {
            statusMessage = getString(R.string.csh_msg_canceling);
        }
        builder.setContentTitle(statusMessage);
        return builder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This must run first, because it sets notificationManager and replyMessenger, which the
        // builder and sendStatus use.
        super.onHandleIntent(intent);
        notificationBuilder = createNotificationBuilder(intent);
        if (intent != null) {
            final String action = intent.getAction();
            if ("jp.co.beltelio.prt.PrintUtil.intentservice.cancel".equals(action)) {
                startForeground(getNotificationId(), notificationBuilder.build());
                ServiceErrorCode serviceErrorCode = ServiceErrorCode.SETTINGS_ERROR;
                String targetJobID = intent.getStringExtra("TargetJobID");
                // If TargetJobID is null or empty, the status stays SETTINGS_ERROR and nothing is
                // broadcast.
                if (targetJobID != null && ! targetJobID.equals("")) {
                    updateProgressNotification(0f, new Boolean(true), getString(R.string.csh_msg_canceling), notificationBuilder);
                    // Clearing the component makes the intent implicit, so it is delivered by
                    // action to registered receivers, such as the one PrintIntentService registers
                    // while printing.
                    intent.setComponent(null);
                    sendBroadcast(intent);
                    serviceErrorCode = ServiceErrorCode.NO_ERROR;
                }
                sendStatus(serviceErrorCode.getId());
                stopForeground(true);
            }
        }
    }
}
