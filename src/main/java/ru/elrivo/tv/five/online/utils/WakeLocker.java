package ru.elrivo.tv.five.online.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and bright while a video plays. acquire and release may be called in any
 * order and any number of times: the lock is taken only when not held and let go only when held.
 */
public class WakeLocker {

    private PowerManager.WakeLock mWakeLock;

    public WakeLocker(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Each instance owns its own lock, tagged "WakeLocker".
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WakeLocker");
    }

    public void acquire() {
        // Wake locks count acquires by default, so without this check two acquires would need two
        // releases.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public void release() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
