/*
 * Turns incoming Firebase Cloud Messaging messages into status bar notifications that open the
 * chat screen, but only once the SDK reports it is initialized. onMessageReceived stores the tap
 * target in the pendingIntent field, then hands the message's notification part to
 * showNotification, which resolves an icon, styles the text and posts it. showNotification reads
 * pendingIntent, so it relies on onMessageReceived having set it first. Data-only messages, and
 * messages arriving before initialization, post nothing.
 */
package ai.vernacular.fcm;

import ai.vernacular.core.VernacularSdk;
import ai.vernacular.ui.VernacularChatActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FireBaseMessagingService extends FirebaseMessagingService {

    private Random generator = new Random();
    /**
     * Drawn once per service instance in the range 1 to 999, and used for every notify from that
     * instance.
     */
    private final int notificationId = generator.nextInt(999) + 1;
    /**
     * Written by onMessageReceived and read by showNotification; null until the first message
     * handled after initialization.
     */
    PendingIntent pendingIntent;

    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (VernacularSdk.getSdkInstance().isInitialized()) {

            //Default Intent -- On notification open redirect the user to Chat Activity Screen
            Intent resultIntent = new Intent(this, VernacularChatActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent and
            // refreshes its intent data rather than making a new one each time.
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            //Show Notification in Notification Bar; data-only messages carry no notification
            RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
            if (remoteNotification != null) {
                showNotification(remoteNotification);
            }
        }
    }

    /*This method get the drawable id by name and show the notification.*/
    public void showNotification(RemoteMessage.Notification remoteNotification) {

        NotificationManager notificationManager;
        // getIdentifier returns 0 when no drawable has the icon name; a message without one, or
        // with a name that no drawable has, shows the app's own icon.
        int imageResId = remoteNotification.getIcon() == null ? 0 : getResources().getIdentifier(remoteNotification.getIcon(), "drawable", getApplicationContext().getPackageName());

        // Retries the lookup with the service's own package name when the application context's
        // package found nothing.
        if (imageResId == 0 && remoteNotification.getIcon() != null) {
            imageResId = getResources().getIdentifier(remoteNotification.getIcon(), "drawable", getPackageName());
        }
        if (imageResId == 0) {
            imageResId = getApplicationInfo().icon;
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(remoteNotification.getTitle());
        bigTextStyle.bigText(remoteNotification.getBody());
        Notification notification = new android.support.v7.app.NotificationCompat.Builder(this)
                .setSmallIcon(imageResId)
                .setTicker(remoteNotification.getBody())
                .setAutoCancel(true)
                .setContentTitle(remoteNotification.getTitle())
                .setContentText(remoteNotification.getBody())
                .setContentIntent(pendingIntent)
                .setStyle(bigTextStyle)
                .setGroup("vernacular_unique_group_key")
                .build();

        // ORs in lights and sound after build, keeping any defaults the builder already set.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed per instance, a second message replaces the notification already
        // shown by that instance.
        notificationManager.notify(notificationId, notification);
    }
}
