package ru.elrivo.tv.five.online.utils;

import android.os.Build;

/**
 * Checks of the running platform version.
 */
public class AndroidVersion {

    /**
     * Android 3.0 (API 11) or newer.
     */
    public static boolean isHoneycombOrHigher() {
        // VERSION_CODES values are int constants fixed at build time, so these checks also run on
        // devices older than the versions they name.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Android 3.2 (API 13) or newer.
     */
    public static boolean isHoneycombMr2OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /**
     * Android 4.1 (API 16) or newer.
     */
    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
