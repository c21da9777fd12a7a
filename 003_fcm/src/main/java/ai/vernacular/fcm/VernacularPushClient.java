/*
 * Connects Firebase Cloud Messaging to the SDK. Refreshed tokens are posted to a backend, and
 * incoming messages become a system notification that opens the chat screen. Both paths do nothing
 * unless the SDK instance reports itself initialized. onMessageReceived stores the pending intent
 * in a field before it calls showNotification, which reads that field, so the two must run in that
 * order.
 */
package ai.vernacular.fcm;

import ai.vernacular.core.VernacularSdk;
import ai.vernacular.ui.VernacularChatActivity;
import ai.vernacular.utils.LogUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VernacularPushClient {

    private Random randomGenerator = new Random();
    /**
     * Drawn once per instance: nextInt(999) yields 0 to 998, so adding 1 puts the id in the range
     * 1 to 999.
     */
    private final int notificationId = randomGenerator.nextInt(999) + 1;
    /**
     * Written by onMessageReceived and read by showNotification. It stays null until a message
     * arrives while the SDK is initialized.
     */
    private PendingIntent pendingIntent;

    public void onTokenRefresh(String refreshedToken) {
        LogUtil.logDebug("TOKEN refreshed");
        registerToken(refreshedToken);
    }


    public void onMessageReceived( Context context, RemoteMessage remoteMessage) {

        // If the SDK is not initialized the message is dropped, and nothing keeps it for later.
        if (VernacularSdk.getSdkInstance().isInitialized()) {

            Intent resultIntent = new Intent(context, VernacularChatActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching pending intent
            // and updates its extras, so repeated messages do not create separate intents.
            pendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            // Data-only messages carry no notification part and show nothing.
            if (remoteMessage.getNotification() != null)
                showNotification(context, remoteMessage.getNotification());

        }

    }

    public boolean isVernacularMessage(Map data) {
        // Only the presence of the key matters; its value is never read.
        return data.containsKey("vernacular_ai");
    }

    private void registerToken(String token) {

        // A token refreshed before initialization is dropped here; nothing stores it for a later
        // attempt.
        if (VernacularSdk.getSdkInstance().isInitialized()) {
            OkHttpClient client = new OkHttpClient();

            JSONObject postdata = new JSONObject();

            try {
                // The JSON nests the token under "data", next to the SDK access token, the user's
                // sender id and the fixed channel "AN".
                postdata.put("access_token", VernacularSdk.getSdkInstance().getAccessToken());
                postdata.put("sender_id", VernacularSdk.getSdkInstance().getUser().getSenderId());
                postdata.put("channel", "AN");

                JSONObject dataObject = new JSONObject();
                dataObject.put("fcm_user_token", token);

                postdata.put("data", dataObject);

                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, postdata.toString());
                Request request = new Request.Builder()
                        // The system property "vernacular.fcm.url" points it at another server.
                        .url(System.getProperty("vernacular.fcm.url", "https://api.pushhub.example/fcm-token/"))
                        .post(body)
                        .build();
                // enqueue returns at once and runs the call on OkHttp's background threads. A
                // failure is only printed, with no retry.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            LogUtil.logDebug("registerToken successful");
                        } else {
                            // A non-successful reply logs the server's body text. close below
                            // releases the response in both branches.
                            LogUtil.logError(response.body().string());
                        }
                        response.close();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void showNotification(Context context, RemoteMessage.Notification remoteNotification) {

        // getIdentifier returns 0 when no drawable of that name exists in the app package, and
        // that 0 triggers the fallbacks below.
        int icon = remoteNotification.getIcon() == null ? 0 : context.getResources().getIdentifier(remoteNotification.getIcon(), "drawable", context.getApplicationContext().getPackageName());

        // Fall back to the "<icon>_default" drawable when the named icon is missing, then to the app's own icon
        if (icon == 0)
            icon = context.getResources().getIdentifier(remoteNotification.getIcon() + "_default", "drawable", context.getPackageName());
        if (icon == 0)
            icon = context.getApplicationInfo().icon;

        // When expanded, the big-text style shows the full body, which the collapsed content text
        // may cut short.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(remoteNotification.getTitle());
        bigTextStyle.bigText(remoteNotification.getBody());

        Notification notification = new android.support.v7.app.NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setTicker(remoteNotification.getBody())
                .setAutoCancel(true)
                .setContentTitle(remoteNotification.getTitle())
                .setContentText(remoteNotification.getBody())
                .setContentIntent(pendingIntent)
                .setStyle(bigTextStyle)
                .setGroup("vernacular_unique_group_key")
                .build();

        // The flags are OR-ed onto the built notification, so lights and sound are added without
        // clearing other defaults.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every call from one instance uses the same id, so each new notification replaces the
        // previous one instead of stacking.
        notificationManager.notify(notificationId, notification);
    }
}
