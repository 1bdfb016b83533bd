package com.ralrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrono.framework.VaultScreenReceiver;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.androidtransfuse.Transfuse$$ScopesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import vaultserver.VaultServer;

/**
 * Runs the app from its own start (the manifest's application, then the launcher activity) against
 * the server stand-in, and drives its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestSupport {

    protected VaultServer server;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() {
        server = VaultServer.start();
    }

    /**
     * The app's singletons live in static Transfuse scopes; the next test's application must
     * seed fresh ones, as a new process would.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        Field scopes = Transfuse$$ScopesUtil.class.getDeclaredField("sInstance");
        scopes.setAccessible(true);
        scopes.set(null, null);
        VaultScreenReceiver.reset();
        com.ralrono.Main.setFileChooserDelegate(null);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as the host does. */
    protected OpenVaultActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), OpenVaultActivity.class);
        return Robolectric.buildActivity(OpenVaultActivity.class, main).setup().get();
    }

    /** Idles the main looper until the condition holds (network answers arrive on it). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Waits for the next activity the app starts, checks its class and starts it; its controller
     * is kept in {@link #controller} so a test can play the host's lifecycle.
     */
    protected <T extends Activity> T open(Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitUntil(expected.getSimpleName(), () -> (started[0] = nextStarted()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(expected, started[0]).setup();
        controller = opened;
        return opened.get();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected String latestDialogMessage() {
        AlertDialog dialog = latestDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected String string(int id) {
        return app().getString(id);
    }

    /** Logs in through the app's own screens and returns the product list screen, loaded. */
    protected MainActivity login(String username, String passcode) {
        OpenVaultActivity openVault = launch();
        type(openVault, R.id.usernameEditText, username);
        click(openVault, R.id.loginBtn);
        EnterPasscodeActivity enter = open(EnterPasscodeActivity.class);
        type(enter, R.id.starTextView, passcode);
        click(enter, R.id.loginBtn);
        ServiceAlertActivity alert = open(ServiceAlertActivity.class);
        finishPage(alert);
        click(alert, R.id.okButton);
        MainActivity main = open(MainActivity.class);
        ListView list = main.findViewById(android.R.id.list);
        waitUntil("the product list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return main;
    }

    /** The host's part: the service alert's message page finishes loading. */
    protected void finishPage(Activity alert) {
        WebView webView = alert.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }
}
