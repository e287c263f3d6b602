package au.com.zaldanor.radps.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.collectionview.CollectionActivity;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;

import com.google.android.gms.gcm.GcmListenerService;

import javax.inject.Inject;

public class DpsGcmListenerService extends GcmListenerService {

    @Inject PushService _pushService;

    public DpsGcmListenerService(){
        // The system creates this service, not Dagger, so the constructor pulls _pushService from
        // the application graph itself.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     * For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        // "NULL" is returned only when the key is absent; the value is logged and used nowhere
        // else.
        String adbId = data.getString("adb_m_id", "NULL");
        DpsLog.d(DpsLogCategory.PUSH, "From: %s", from);
        DpsLog.d(DpsLogCategory.PUSH, "Message: %s", message);
        DpsLog.d(DpsLogCategory.PUSH, "adb_m_id : %s", adbId);

        // Messages are shown only when the user is opted in; otherwise they are logged and
        // dropped. The first call may read preferences and start GCM registration.
        if(_pushService.isUserOptedIn()){
            sendNotification(message, data);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, Bundle data) {
        Intent intent = new Intent(this, CollectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every key of the GCM bundle travels to CollectionActivity as an extra.
        intent.putExtras(data);
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once;
        // FLAG_UPDATE_CURRENT gives a pending one the extras of the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_logo_o)
                .setContentTitle(getString(R.string.dps_push_title))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new message replace the previous notification.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
