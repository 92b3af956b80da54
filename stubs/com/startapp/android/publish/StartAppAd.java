// Stand-in for StartAppAd of the StartApp ad SDK (not served by any registry).
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

/**
 * Shows no ads.
 */
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void init(Activity activity, String developerId, String appId) {
    }

    public void onResume() {
    }
}
