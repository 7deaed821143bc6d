/*
 * Base for the intent services. On each intent it fetches the notification manager and the reply
 * Messenger. It also gives subclasses a notification builder on a shared channel, a progress
 * updater and a reply sender. Subclasses must call super.onHandleIntent before using
 * createNotificationBuilder, sendReply or updateProgressNotification, because the fields those
 * methods read are set only there.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public abstract class NotifyIntentService extends IntentService {
    protected Messenger replyMessenger;
    protected NotificationCompat.Builder notificationBuilder;
    protected NotificationManager notificationManager;

    /**
     * Subclasses pass this id both to startForeground and, through updateProgressNotification, to
     * notify, so progress updates replace the foreground notification.
     */
    abstract protected int getNotificationId();

    protected NotificationCompat.Builder createNotificationBuilder(Intent intent) {
        // Android8.0対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With no manager yet, the channel step is skipped. An existing channel is edited in
            // place, and createNotificationChannel is called either way so that the name,
            // importance and description take effect.
            if (notificationManager != null) {
                String NOTIFICATION_CHANNEL_ID = "jp.co.beltelio.prt.PrintUtil.intentservice";
                NotificationChannel notificationChannel =
                        notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
                if (notificationChannel != null) {
                    notificationChannel.setName(getString(R.string.item_print));
                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                } else {
                    notificationChannel = new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID,
                            getString(R.string.item_print),
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
                }
                notificationChannel.setDescription(getString(R.string.item_print));
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Uses the same channel id as above. Ongoing keeps the user from swiping the notification
        // away while the work runs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext(),
                "jp.co.beltelio.prt.PrintUtil.intentservice"
        );
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.printer_banner_status_normal);

        return builder;
    }

    /**
     * Sends to the Messenger taken from the current intent. A RemoteException, such as when the
     * caller's process has died, is only printed.
     */
    protected void sendReply(Message msg) {
        try {
            replyMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected void updateProgressNotification(Float ratio, Boolean indeterminate, String msg, NotificationCompat.Builder builder) {
        // ratio is a fraction scaled to a 0–100 bar, so 0.42 gives 42. When indeterminate is true,
        // the bar animates and the value is ignored.
        builder.setProgress(100, (int)(ratio * 100f), indeterminate.booleanValue());
        builder.setContentText(msg);
        Notification notification = builder.build();
        // Without a manager, the builder is still updated but nothing is posted.
        if (notificationManager != null) {
            notificationManager.notify(getNotificationId(), notification);
        }
    }

    protected Messenger extractMessenger(final Intent intent) {
        Messenger msgr = null;
        Object messenger = intent.getExtras().get("Messenger");
        // Without a Messenger extra, replies go to a new Handler created on this worker thread
        // rather than back to any caller.
        if (messenger != null) msgr = (Messenger) messenger; else msgr = new Messenger(new Handler());
        return msgr;
    }

    public NotifyIntentService() {
        super("BaseIntentService");
    }

    public NotifyIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reached from each subclass through super.onHandleIntent before it builds its
        // notification or sends replies.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (intent != null) {
            replyMessenger = extractMessenger(intent);
        }
    }
}
