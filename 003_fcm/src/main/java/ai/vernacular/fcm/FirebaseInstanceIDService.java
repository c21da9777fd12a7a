/*
 * Receives each new instance token from Firebase and hands it to the push client, which registers
 * it with the backend.
 */
package ai.vernacular.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    VernacularPushClient vernacularPushClient = new VernacularPushClient();
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        vernacularPushClient.onTokenRefresh(refreshedToken);
    }
}
