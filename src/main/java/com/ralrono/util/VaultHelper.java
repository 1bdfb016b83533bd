package com.ralrono.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ralrono.R;
import com.ralrono.framework.Constants;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Small helpers shared by the screens: text checks, the request language, the busy spinner, the
 * soft keyboard, layouts and images.
 */
public class VaultHelper {

    /**
     * True for null, empty and whitespace-only text.
     */
    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    /**
     * The Accept-Language value for the default locale, for example "en-US", or just the
     * language when the locale has no country.
     */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (country.length() == 0) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + country;
    }

    /**
     * Shows a spinner that the user cannot cancel.
     */
    public static ProgressDialog showSpinner(Activity activity) {
        ProgressDialog spinner = new ProgressDialog(activity);
        spinner.setIndeterminate(true);
        spinner.setCancelable(false);
        spinner.show();
        return spinner;
    }

    /**
     * Dismisses a spinner from showSpinner. An already hidden spinner is ignored.
     */
    public static void hideSpinner(ProgressDialog spinner) {
        if (spinner.isShowing()) {
            spinner.dismiss();
        }
    }

    /**
     * Hides the soft keyboard shown for the view's window. A null view is ignored.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The name of an entry type (Constants.TYPE_NOTE, TYPE_UPLOAD, TYPE_PRODUCT), used as the
     * tracking category. Null for any other type.
     */
    public static String getEntryTypeDescription(Context ctx, int type) {
        switch (type) {
            case Constants.TYPE_NOTE:
                return ctx.getString(R.string.entryTypeNote);
            case Constants.TYPE_UPLOAD:
                return ctx.getString(R.string.entryTypeUpload);
            case Constants.TYPE_PRODUCT:
                return ctx.getString(R.string.entryTypeProduct);
        }
        return null;
    }

    /**
     * Inflates the layout with parent's layout params but does not attach it; the caller adds
     * the view itself.
     */
    public static View getLayout(Activity activity, int layoutId, ViewGroup parent) {
        return activity.getLayoutInflater().inflate(layoutId, parent, false);
    }

    /**
     * Fetches the picture at url on a background thread and sets it on the view on the UI
     * thread. On failure the view is left as it is.
     */
    public static void loadImage(final Activity activity, final ImageView imageView, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e("VaultHelper", "could not load image " + url, e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {}
                    }
                }
            }
        }).start();
    }
}
