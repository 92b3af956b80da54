// Stand-in for AdBuddizError of the AdBuddiz ad SDK (not served by any registry).
package com.purplebrain.adbuddiz.sdk;

/**
 * Why an ad failed to show; the app only passes it through its delegate, which is never called.
 */
public class AdBuddizError {
}
