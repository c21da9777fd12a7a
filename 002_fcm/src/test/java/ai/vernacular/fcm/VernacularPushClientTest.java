/*
 * Drives VernacularPushClient directly with the application context, without any service around
 * it. It checks the same notification rules as the service tests and adds token registration.
 * onTokenRefresh sends a JSON POST with access_token, sender_id, channel and data.fcm_user_token,
 * and the request reaches the MockWebServer that setup names in the vernacular.fcm.url system
 * property. Both paths stay silent until VernacularSdk holds a token and a user.
 * isVernacularMessage judges a data map by its keys.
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

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VernacularPushClientTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh client.
     */
    private final VernacularPushClient client = new VernacularPushClient();
    private final RemoteMessage message = new RemoteMessage(Collections.emptyMap(),
            new RemoteMessage.Notification("Hello", "How can we help?", "android:drawable/sym_def_app_icon"));

    @Before
    public void uninitialize() {
        VernacularSdk.getSdkInstance().initialize(null, null);
        // System properties outlive a test within the JVM, and each test's server has its own
        // port, so setup sets the URL again every time.
        System.setProperty("vernacular.fcm.url", server.url("/fcm-token/").toString());
    }

    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void showsTheMessageAndOpensTheChatOnTap() {
        VernacularSdk.getSdkInstance().initialize("access", new VernacularSdk.User("sender"));

        client.onMessageReceived(context, message);

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("How can we help?", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.sym_def_app_icon, notification.getSmallIcon().getResId());
        assertEquals(VernacularChatActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void skipsADataOnlyMessageAndShowsTheAppIconWithoutIcon() {
        VernacularSdk.getSdkInstance().initialize("access", new VernacularSdk.User("sender"));
        // The icon is set before either message, so the icon-less message must fall back to
        // star_on.
        context.getApplicationInfo().icon = android.R.drawable.star_on;

        client.onMessageReceived(context, new RemoteMessage(Collections.emptyMap(), null));
        // The data-only message goes first and posts nothing, so get(0) below can only be the
        // second message's notification.
        assertTrue(posted().isEmpty());

        client.onMessageReceived(context, new RemoteMessage(Collections.emptyMap(),
                new RemoteMessage.Notification("Hello", "How can we help?", null)));
        assertEquals(android.R.drawable.star_on, posted().get(0).getSmallIcon().getResId());
    }

    @Test
    public void postsTheTokenToTheServer() throws Exception {
        VernacularSdk.getSdkInstance().initialize("access", new VernacularSdk.User("sender"));

        // takeRequest waits up to ten seconds, so the test holds whether the client sends on this
        // thread or another.
        client.onTokenRefresh("fcm-token-1");

        RecordedRequest request = server.takeRequest(10, SECONDS);
        assertEquals("POST", request.getMethod());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("access", body.getString("access_token"));
        assertEquals("sender", body.getString("sender_id"));
        // Setup never supplies AN, so the client must add this channel value itself.
        assertEquals("AN", body.getString("channel"));
        // The token sits nested under data, not at the top level beside the credentials.
        assertEquals("fcm-token-1", body.getJSONObject("data").getString("fcm_user_token"));
    }

    @Test
    public void doesNothingBeforeInit() throws Exception {
        client.onMessageReceived(context, message);
        client.onTokenRefresh("fcm-token-1");

        assertTrue(posted().isEmpty());
        // A null after a one-second wait shows no request arrived in that time.
        assertNull(server.takeRequest(1, SECONDS));
    }

    @Test
    public void tellsItsOwnMessagesByTheKey() {
        // Only the key matters: an empty value still marks the message, and another key with a
        // value does not.
        assertTrue(client.isVernacularMessage(Collections.singletonMap("vernacular_ai", "")));
        assertFalse(client.isVernacularMessage(Collections.singletonMap("other", "1")));
    }
}
