/*
 * Writes debug and error messages to the Android log under one fixed tag.
 */
package ai.vernacular.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "VernacularSdk";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
