/*
 * Checks, under Robolectric, that FireBaseMessagingService turns a message with a notification
 * part into one posted notification. The notification takes its title, text and icon from the
 * message, and a tap on it opens VernacularChatActivity. The receive helper builds a fresh
 * service, passes it one message and returns every notification the shadow NotificationManager
 * holds. Each test first resets the shared VernacularSdk singleton, so initialisation is always an
 * explicit step.
 */
package ai.vernacular.fcm;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {

    /**
     * The icon is given as a resource name; the first test expects it to come out as
     * android.R.drawable.sym_def_app_icon, so the service must resolve the name to an id.
     */
    private final RemoteMessage message = new RemoteMessage(Collections.emptyMap(),
            new RemoteMessage.Notification("Hello", "How can we help?", "android:drawable/sym_def_app_icon"));

    @Before
    public void uninitialize() {
        // Nulls reset the singleton, because isInitialized needs both a token and a user.
        VernacularSdk.getSdkInstance().initialize(null, null);
    }

    private List<Notification> receive(RemoteMessage remoteMessage) {
        // Only onCreate runs before the call, so the service must work without being started or
        // bound.
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onMessageReceived(remoteMessage);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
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
    public void showsNothingBeforeInitOrForADataOnlyMessage() {
        // Before initialize even a full message posts nothing.
        assertTrue(receive(message).isEmpty());

        VernacularSdk.getSdkInstance().initialize("access", new VernacularSdk.User("sender"));
        // A null notification part makes the message data-only, which posts nothing even after
        // init.
        assertTrue(receive(new RemoteMessage(Collections.emptyMap(), null)).isEmpty());
    }

    @Test
    public void showsTheAppIconForAMessageWithoutIcon() {
        VernacularSdk.getSdkInstance().initialize("access", new VernacularSdk.User("sender"));
        // A distinct app icon shows that the fallback comes from the app, not from the icon used
        // in the first test.
        RuntimeEnvironment.getApplication().getApplicationInfo().icon = android.R.drawable.star_on;

        List<Notification> posted = receive(new RemoteMessage(Collections.emptyMap(),
                new RemoteMessage.Notification("Hello", "How can we help?", null)));

        assertEquals(android.R.drawable.star_on, posted.get(0).getSmallIcon().getResId());
    }
}
