package com.ralrono.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;

import com.ralrono.BuildConfig;

/**
 * Addresses on the vault site and opening them in another app.
 */
public class UriHelper {

    /**
     * Opens the address with whatever app views it, usually the browser.
     */
    public static void openUri(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The site base from the build settings followed by the suffix string, for example the base
     * plus "/Account/Forgot".
     */
    public static String getFullPath(int suffixRes, Context ctx) {
        return BuildConfig._VAULT_BASE + ctx.getString(suffixRes);
    }

    /**
     * The Linkify mask used for free text: web addresses, email addresses, phone numbers and map
     * addresses.
     */
    public static int determineLinkifyAllMask(Context ctx) {
        return Linkify.ALL;
    }
}
