/*
 * Runs the push flow through the two Android services, each built by Robolectric and called as
 * Firebase would call it. FireBaseMessagingService handles incoming messages and
 * FirebaseInstanceIDService handles token refresh. Beyond the client tests, it checks two more
 * things: the registered token is the one FirebaseInstanceId returns, and an error reply from the
 * server lands in the error log with its body as the message. Setup resets the SDK singleton and
 * points vernacular.fcm.url at this test's MockWebServer before every test.
 */
package ai.vernacular.fcm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.vernacular.core.VernacularSdk;
import ai.vernacular.ui.VernacularChatActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final RemoteMessage message = new RemoteMessage(Collections.emptyMap(),
            new RemoteMessage.Notification("Hello", "How can we help?", "android:drawable/sym_def_app_icon"));

    @Before
    public void uninitialize() {
        VernacularSdk.getSdkInstance().initialize(null, null);
        System.setProperty("vernacular.fcm.url", server.url("/fcm-token/").toString());
    }

    private List<Notification> receive(RemoteMessage remoteMessage) {
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onMessageReceived(remoteMessage);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private void refreshToken() {
        // onTokenRefresh takes no argument, so the service must fetch the current token itself,
        // and the test compares that token with FirebaseInstanceId.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
    }

    @Test
    public void showsTheMessageAndOpensTheChatOnTap() {
        VernacularSdk.getSdkInstance().initialize("access", new VernacularSdk.User("sender"));

        List<Notification> posted = receive(message);

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("How can we help?", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.sym_def_app_icon, notification.getSmallIcon().getResId());
        assertEquals(VernacularChatActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void skipsADataOnlyMessageAndShowsTheAppIconWithoutIcon() {
        VernacularSdk.getSdkInstance().initialize("access", new VernacularSdk.User("sender"));
        RuntimeEnvironment.getApplication().getApplicationInfo().icon = android.R.drawable.star_on;

        // The data-only message posts nothing, so the list read after the second message holds
        // just that one.
        assertTrue(receive(new RemoteMessage(Collections.emptyMap(), null)).isEmpty());

        List<Notification> posted = receive(new RemoteMessage(Collections.emptyMap(),
                new RemoteMessage.Notification("Hello", "How can we help?", null)));
        assertEquals(android.R.drawable.star_on, posted.get(0).getSmallIcon().getResId());
    }

    @Test
    public void postsTheInstanceTokenAndLogsTheErrorBody() throws Exception {
        VernacularSdk.getSdkInstance().initialize("access", new VernacularSdk.User("sender"));
        // This reply is queued before the refresh, so the first request gets status 400 with this
        // body; the test then expects the bare body text as the error message.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("unknown sender"));

        refreshToken();

        JSONObject body = new JSONObject(server.takeRequest(10, SECONDS).getBody().readUtf8());
        assertEquals("access", body.getString("access_token"));
        assertEquals("sender", body.getString("sender_id"));
        assertEquals("AN", body.getString("channel"));
        // The token is created once per process and kept, so this second read gives the same
        // string the service sent.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                body.getJSONObject("data").getString("fcm_user_token"));
        // The log line may come after the request has been taken, so the loop polls the captured
        // logs every 100 ms, about ten seconds at most, before the final assert.
        for (int wait = 0; wait < 100 && !loggedError("unknown sender"); wait++) {
            Thread.sleep(100);
        }
        assertTrue(loggedError("unknown sender"));
    }

    private static boolean loggedError(String message) {
        // Matches level ERROR and the exact text under any tag, so a prefix or extra detail in the
        // message would fail the test.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && message.equals(log.msg));
    }

    @Test
    public void doesNothingBeforeInit() throws Exception {
        assertTrue(receive(message).isEmpty());
        // The one-second null check below covers the refresh; the notification check above covers
        // the message.
        refreshToken();
        assertNull(server.takeRequest(1, SECONDS));
    }

    @Test
    public void tellsItsOwnMessagesByTheKey() {
        // No initialisation is done, so this check depends on the map alone.
        VernacularPushClient client = new VernacularPushClient();
        assertTrue(client.isVernacularMessage(Collections.singletonMap("vernacular_ai", "")));
        assertFalse(client.isVernacularMessage(Collections.singletonMap("other", "1")));
    }
}
