// Stand-in for PushManager of the Pushwoosh push SDK (not served by any registry).
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

/**
 * Push registration needs the push service, which this build does not have: the stand-in only
 * logs that the start-up registration was asked for and does not take place. No registration
 * event is ever sent.
 */
public class PushManager {
    private static final String TAG = "PushManager";

    private final String appId;
    private final String senderId;

    public PushManager(Context context, String appId, String senderId) {
        this.appId = appId;
        this.senderId = senderId;
    }

    public void onStartup(Context context) {
        Log.i(TAG, "push registration of app " + appId + " (sender " + senderId + ") is not possible here");
    }
}
