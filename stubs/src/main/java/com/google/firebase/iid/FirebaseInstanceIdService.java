/*
 * Stand-in for the Firebase instance-id service, which is not served: Firebase calls
 * onTokenRefresh of the app's subclass when this install's token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Nothing here calls it, unlike Firebase on a token change.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
