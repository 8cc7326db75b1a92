/*
 * Thin wrappers over android.util.Log so callers log through one class; exception and the
 * three-argument error both log at error level with the throwable's stack trace.
 */
package com.fenvedex.app.utils;

import android.util.Log;

public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
