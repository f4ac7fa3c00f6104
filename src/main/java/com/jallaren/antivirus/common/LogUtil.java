/*
 * Passes a debug message straight to android.util.Log under the given tag.
 */
package com.jallaren.antivirus.common;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
