package ai.vernacular.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Every message is handed on unfiltered; the client shows it only while the SDK is initialized
 * and the message has a notification part.
 */
public class FireBaseMessagingService extends FirebaseMessagingService {

    VernacularPushClient vernacularPushClient = new VernacularPushClient();
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
         vernacularPushClient.onMessageReceived(this ,remoteMessage);
    }
}
