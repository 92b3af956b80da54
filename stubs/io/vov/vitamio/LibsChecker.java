// Stand-in for LibsChecker of the Vitamio player library (not served by any registry).
package io.vov.vitamio;

import android.app.Activity;

/**
 * The stand-in plays through the framework player, so there are no native libraries to check or
 * unpack: they are always present.
 */
public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
