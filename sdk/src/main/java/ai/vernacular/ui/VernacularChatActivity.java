package ai.vernacular.ui;

import android.app.Activity;

/**
 * The chat screen, which a tap on a push notification opens.
 */
public class VernacularChatActivity extends Activity {
}
