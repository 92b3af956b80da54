/*
 * Writes info and error lines under one shared tag with a type prefix, but only while isDebug is
 * true, which is false by default.
 */
package ru.elrivo.tv.five.online.utils;

import android.util.Log;

public class LoggerUtils {
    public static final String TAG = "M&N:DEBUG";
    public static boolean isDebug = false;
    private static final String INFO_TAG = "INFO:";
    private static final String ERROR_TAG = "ERROR:";
    public static void i(String msg){
        if(isDebug){
            Log.i(TAG,INFO_TAG + msg);
        }
    }
    public static void e(String msg){
        if(isDebug){
            Log.e(TAG,ERROR_TAG + msg);
        }
    }
}
