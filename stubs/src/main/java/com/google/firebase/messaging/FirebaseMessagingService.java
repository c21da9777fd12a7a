/*
 * Stand-in for the Firebase messaging client's service, which is not served: Firebase delivers
 * each push message to onMessageReceived of the app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Nothing here delivers messages to it, unlike Firebase.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
