/*
 * A lazily built single instance whose context argument is unused. report joins its six values
 * with " | " into one error-level line under the tag ErrorReporter, which ApiRequesterTest counts
 * through ShadowLog; null values print as "null".
 */
package com.galnevex.product.util;

import android.content.Context;
import android.util.Log;

/**
 * Reports failed calls to the Android log, one line each.
 */
public class ErrorReporter {
    private static ErrorReporter instance;

    private ErrorReporter() {
    }

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void report(String category, String title, String type, String detail, String url, String params) {
        Log.e("ErrorReporter", category + " | " + title + " | " + type + " | " + detail + " | " + url + " | " + params);
    }
}
