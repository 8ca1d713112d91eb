package com.cysaro.dronalite.Utils;

import android.util.Log;

/**
 * State the hosting app shares with its plugins: the current catId and envType, which the app
 * sets, and exception logging.
 */
public class Utils {
    public static String catId;
    public static String envType;

    public static void logException(Exception e, String funcName, String tag) {
        Log.e(tag, funcName + ": " + e, e);
    }
}
