/*
 * Applies window security per activity. onCreate sets FLAG_SECURE, so the window's content is kept
 * out of screenshots, and registers the injected screenReceiver for screen-on and screen-off
 * broadcasts. onDestroy unregisters that receiver, so the two calls must be paired for the same
 * activity.
 */
package com.ralrono.strategy;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.ralrono.framework.VaultScreenReceiver;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SecurityStrategy {
    @Inject
    VaultScreenReceiver screenReceiver;

    public void preventScreenshots(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void onCreate(Activity activity) {
        preventScreenshots(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        activity.registerReceiver(screenReceiver, filter);
    }

    public void onDestroy(Activity activity) {
        activity.unregisterReceiver(screenReceiver);
    }
}
