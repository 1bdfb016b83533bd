package com.ralrono.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrono.Main;

import javax.inject.Singleton;

/**
 * Single instance of the ScreenReceiver
 */
@Singleton
public class VaultScreenReceiver extends BroadcastReceiver {

    /**
     * State is static, so every receiver instance shares it and Main can read it without holding a
     * reference.
     */
    static private Main sMain;
    static private boolean sWasScreenOn = true;

    public static void setMain(Main main) {
        sMain = main;
    }

    /**
     * Whether the screen has stayed on since the user last unlocked the device.
     *
     * @return boolean
     */
    public static boolean wasScreenOn() {
        return sWasScreenOn;
    }

    /**
     * Mark the screen as on again.
     */
    public static void reset() {
        sWasScreenOn = true;
    }

    /**
     * On screen off, notify Main and remember it; on user present, mark the screen as on.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.i("VaultScreenReceiver", "-OFF- SCREEN");
            // Main may not be set yet; the flag below is still updated.
            if (sMain != null) {
                sMain.notifyScreenLocked();
            }
            // Stays false until ACTION_USER_PRESENT arrives or reset() is called. Other actions
            // are ignored.
            sWasScreenOn = false;
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.i("VaultScreenReceiver", "+ON+ SCREEN");
            sWasScreenOn = true;
        }
    }
}
