/*
 * Thin wrapper over android.util.Log with the fixed tag "SpilSDK": v for call traces and i for
 * notable failures.
 */
package com.ixdanix.spilsdk.utils.logging;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class LoggingUtil {

    public static final String TAG = "SpilSDK";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
