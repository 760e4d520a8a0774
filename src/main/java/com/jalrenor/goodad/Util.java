/*
 * Writes SDK log lines under the single tag "goodAd", choosing the Android log level from the
 * LogType.
 */
package com.jalrenor.goodad;

import android.util.Log;

class Util {
    private static final String TAG = "goodAd";

    static void log(String message, LogType type) {
        // A null throwable logs the message with no stack trace.
        log(message, type, null);
    }

    // 種別のレベルでログを出力する（FRAGMENTはデバッグレベル）
    static void log(String message, LogType type, Throwable e) {
        switch (type) {
            case ERROR:
                Log.e(TAG, message, e);
                break;
            case WARN:
                Log.w(TAG, message, e);
                break;
            case INFO:
                Log.i(TAG, message, e);
                break;
            // DEBUG and FRAGMENT both end up here.
            default:
                Log.d(TAG, message, e);
        }
    }
}
