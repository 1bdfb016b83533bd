/*
 * Plain stand-in for the Fabric SDK entry point: the crash reporting service behind it can't be
 * had here, so starting it only notes the kit in the log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics kit) {
        Log.i("Fabric", "stand-in: crash reporting not started for " + context);
    }
}
