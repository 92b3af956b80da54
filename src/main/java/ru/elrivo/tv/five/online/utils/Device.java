/*
 * Answers device questions for the UI: network state, app and package versions, screen size,
 * orientation and density, tablet size class, a hardware serial number, and whether ads are off
 * for this device. isOnline and getVersionName are static and take their own Activity or Context.
 * The screen, resource and package methods read through the Activity held by the shared instance,
 * so getInstance must first be called with a live Activity. getDeviceId keeps the first serial it
 * reads in the instance, and isDisableAds compares that serial with Constant.DEVICE_ID.
 */
package ru.elrivo.tv.five.online.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * Process-wide singleton that keeps the Activity passed to the latest getInstance call.
 */
public class Device {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Device device;
    private Activity activity;
    /**
     * Cache for getDeviceId; set only after a successful non-null read, so while it is null every
     * call performs the lookup again.
     */
    private String deviceId = null;

    private Device(Activity a) {
        activity = a;
    }

    /**
     * One Device for the process; it works against the Activity of the latest call, so a
     * destroyed Activity is not kept for its window and resources.
     */
    public static Device getInstance(Activity a) {
        if (device == null) {
            device = new Device(a);
        }
        device.activity = a;
        return device;
    }


    /**
     * True when an active network exists and is connected or still connecting; with no active
     * network it returns false.
     */
    public static boolean isOnline(Activity a) {
        ConnectivityManager cm =
                (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Reads versionName of this app's own package; returns null when the lookup throws
     * NameNotFoundException, after printing the stack trace.
     */
    public static String getVersionName(Context context) {
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            LoggerUtils.i("VERSION NAME " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The flag picks the axis: true gives width, false gives height, both in pixels of the current
     * Activity's default display. Display.getSize exists from API 13, so older releases fall back
     * to the deprecated getWidth and getHeight.
     */
    private long getWidthHeight(boolean width) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        long result;
        if (AndroidVersion.isHoneycombMr2OrHigher()) {
            display.getSize(size);
            result = width ? size.x : size.y;
        } else {
            result = width ? display.getWidth() : display.getHeight();
        }
        return result;
    }

    public long getHeight() {
        return getWidthHeight(false);
    }

    public long getWidth() {
        return getWidthHeight(true);
    }

    /**
     * Scales by density over the 160 dpi baseline without rounding: 10 dp on a 240 dpi screen
     * gives 10 * 1.5 = 15.0 px.
     */
    public float convertDpToPixel(float dp) {
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Strictly greater width counts as landscape, so a square display reports portrait.
     */
    public boolean isLandscapeOrientation() {
        return (getWidth() > getHeight());
    }

    public boolean isPortraitOrientation() {
        return !isLandscapeOrientation();
    }

    /**
     * Uses the Resources passed in, not the held Activity's, and truncates through the int cast:
     * 10 dp at density 1.5 gives 15, while 1 dp gives 1.5, which becomes 1.
     */
    public int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }


    /**
     * return the density of current device. For example, mdpi - 160, hdpi - 240
     *
     * @return the density of current device. For example, mdpi - 160, hdpi - 240
     */
    public int getDensity() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return displayMetrics.densityDpi;
    }

    public boolean isTablet() {
        // Both large and xlarge layouts count as tablets.
        boolean xlarge = ((activity.getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((activity.getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    //getting version app by package
    public String getApplicationVersionByPackage(final String application_package) {
        // Returns null when the package is not installed, since NameNotFoundException is caught
        // and only printed.
        String version = null;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(application_package, 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    //returns version of application
    public String getApplicationVersion() {
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    //return Application Package
    public String getApplicationPackage() {
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.packageName;
    }


    //return name app from package
    public String getApplicationNameFromPackage(String packageName) {
        // Returns the last dot-separated part, for example "ru.elrivo.tv" gives "tv". A name with no
        // dots comes back whole.
        String[] splittedPackage = packageName.split("\\.");
        return splittedPackage[splittedPackage.length - 1];
    }

    /*
     * check update
     */
    public boolean hasUpdate(String oldVersion, String newVersion) {
        // A missing version on either side counts as an available update.
        if (newVersion == null || oldVersion == null) return true;

        try {
            // Dots are removed and the digits compared as one integer: "1.2.3" becomes 123 and
            // "1.2.4" becomes 124, so the result is true. Equal values give false, and any text
            // that does not parse throws and is caught, giving false.
            if (Integer.parseInt(newVersion.trim().replaceAll("\\.", "")) >
                    Integer.parseInt(oldVersion.trim().replaceAll("\\.", "")))
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public String getDeviceId() {
        String serialNum = null;

        // Once a serial has been cached, later calls return it without using reflection.
        if (null != deviceId) {
            serialNum = deviceId;
            return serialNum;
        }

        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached through
            // reflection. The static get is invoked with the Class object as receiver, which
            // reflection ignores for static methods. Any Exception or Error, such as a missing
            // class or method, leaves serialNum null.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNum = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        // Only a non-null result is cached. The fallback text is returned, but deviceId stays
        // null, so the next call tries again; an empty string from the property is cached as it
        // is.
        if (serialNum == null) {
            serialNum = "get id error";
        } else {
            deviceId = serialNum;
        }
        return serialNum;
    }

    public boolean isDisableAds() {
        // Both values are logged on every check. getDeviceId is then called up to four more times,
        // served from the cache once a read has succeeded.
        LoggerUtils.i("Device id: " + getDeviceId());
        LoggerUtils.i("Device id hardcoded: " + Constant.DEVICE_ID);
        // Containment is checked both ways, ignoring case, so a partial match on either side
        // disables ads; an empty serial number matches nothing.
        return !getDeviceId().isEmpty() && (getDeviceId().toLowerCase().contains(Constant.DEVICE_ID.toLowerCase()) ||
                Constant.DEVICE_ID.toLowerCase().contains(getDeviceId().toLowerCase()));
    }

    public boolean isEnabledAds() {
        return !isDisableAds();
    }
}
