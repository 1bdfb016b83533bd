package com.ralrono.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralrono.R;

/**
 * Shows error messages in an alert dialog. The dialog is always built and shown on the UI thread,
 * so background threads may call it too.
 */
public class ErrorHelper {

    /**
     * Shows the message under the standard error title with an OK button.
     */
    public static void show(int msgRes, Activity activity) {
        show(R.string.errorTitle, msgRes, R.string.okBtn, activity);
    }

    /**
     * Shows the message with the given title and a single button that closes the dialog.
     */
    public static void show(final int titleRes, final int msgRes, final int buttonRes, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(titleRes)
                        .setMessage(msgRes)
                        .setPositiveButton(buttonRes, null)
                        .show();
            }
        });
    }
}
