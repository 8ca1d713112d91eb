package kr.co.obriria.nscanfingersdk;

import android.util.Log;

/**
 * Log output of the SDK, under one tag.
 */
class Trace {
    static final String TAG = "NScanFingerSDK";

    static void d(String message) {
        Log.d(TAG, message);
    }

    static void e(String message) {
        Log.e(TAG, message);
    }
}
