// Stand-in for AdBuddiz of the AdBuddiz ad SDK (not served by any registry).
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

/**
 * Shows no ads. The delegate is never called: the app's delegates only react to an ad being
 * shown, and no screen waits for a callback to go on.
 */
public class AdBuddiz {

    public static void setPublisherKey(String publisherKey) {
    }

    public static void setDelegate(AdBuddizDelegate delegate) {
    }

    public static void cacheAds(Activity activity) {
    }

    public static void showAd(Activity activity) {
    }
}
