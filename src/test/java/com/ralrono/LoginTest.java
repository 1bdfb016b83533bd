/*
 * Exercises the app's entry path through its real screens. It covers cleanup of temporary
 * directories at start, the login screen's username handling and links, the passcode screen's
 * success and error paths, and the out-of-date terms prompt and terms screen. Tests move between
 * screens by clicking views, then either take the next started intent or open the expected
 * activity, and wait on dialogs where work runs in the background. restart stands in for a new
 * process by clearing Transfuse's static scope holder and rerunning the application's onCreate, so
 * tests can check what survives in preferences and files.
 */
package com.ralrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.datasource.VaultModel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.androidtransfuse.Transfuse$$ScopesUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, the login screen, the passcode screen and the terms screen.
 */
public class LoginTest extends VaultTestSupport {

    @Test
    public void startCleansTempDirectories() throws Exception {
        // Mounting external storage makes the start-up cleanup reach the external directories as
        // well.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File extTmp = app().getExternalCacheDir();
        File extPerm = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File staleExt = stale(extTmp);
        // The external downloads directory is removed entirely, so the start must create it again.
        deleteTree(extPerm);
        File staleInt = stale(app().getCacheDir());
        // A file in the internal files directory is the control case: the cleanup has to leave it
        // in place.
        File kept = stale(app().getFilesDir());

        restart();

        assertTrue(extPerm.isDirectory());
        assertFalse(staleExt.exists());
        assertFalse(staleInt.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void loginScreen() {
        OpenVaultActivity open = launch();
        // The label is compared with a fixed string, so this assertion has to change whenever the
        // shown version changes.
        assertEquals("v 4.2.3", text(open, R.id.loginVersion));

        CheckBox save = open.findViewById(R.id.saveUsernameBtn);
        // Tapping the label toggles the box as well, and both the box and the model's flag must
        // follow; the next tap on the box itself clears both again.
        click(open, R.id.saveUsernameLbl);
        assertTrue(save.isChecked() && model().shouldSaveUsername());
        click(open, R.id.saveUsernameBtn);
        assertFalse(save.isChecked() || model().shouldSaveUsername());

        // A username made only of spaces counts as missing: the error dialog appears and no
        // activity is started.
        type(open, R.id.usernameEditText, "  ");
        click(open, R.id.loginBtn);
        assertEquals(string(R.string.noUsernameErr), latestDialogMessage());
        assertNull(nextStarted());

        // Both links open an ACTION_VIEW intent built from the site base plus a suffix string
        // resource.
        click(open, R.id.forgotUsernamePasscodeBtn);
        assertView(BuildConfig._VAULT_BASE + string(R.string.forgotUrlSuffix), nextStarted());
        click(open, R.id.newVaultBtn);
        assertView(BuildConfig._VAULT_BASE + string(R.string.registerUrlSuffix), nextStarted());

        // Surrounding spaces are trimmed before the model stores the username, so " alice "
        // becomes "alice".
        type(open, R.id.usernameEditText, " alice ");
        click(open, R.id.loginBtn);
        ShadowActivity.IntentForResult request = shadowOf(open).getNextStartedActivityForResult();
        // The passcode screen is started for a result with request code 9999, a value this test
        // pins down.
        assertEquals(9999, request.requestCode);
        assertEquals(EnterPasscodeActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("alice", model().getUsername());
    }

    @Test
    public void restartWithSavedUsernameAsksForPasscode() throws Exception {
        OpenVaultActivity open = launch();
        click(open, R.id.saveUsernameBtn);
        // With save checked, reaching the passcode screen is what stores the username for the
        // restart below.
        type(open, R.id.usernameEditText, "alice");
        click(open, R.id.loginBtn);
        open(EnterPasscodeActivity.class);

        restart();
        // After the restart, the login screen fills in the saved name and moves straight on to the
        // passcode screen, which shows the same name.
        open = launch();
        assertEquals("alice", text(open, R.id.usernameEditText));
        assertEquals("alice", text(open(EnterPasscodeActivity.class), R.id.usernameTextView));

        // Unchecking the box drops the saved name, so the next start stays on the login screen
        // with an empty field and no username in the model.
        click(open, R.id.saveUsernameBtn);
        restart();
        open = launch();
        assertNull(nextStarted());
        assertEquals("", text(open, R.id.usernameEditText));
        assertNull(model().getUsername());
    }

    @Test
    public void passcodeLogsIn() {
        passcodeScreen("alice");
        // The host recreates the screen from its saved state, as after a locale change.
        controller.recreate();
        // recreate replaces the activity instance, so the screen is fetched again from the
        // controller, and the username must come back from the saved state.
        EnterPasscodeActivity enter = (EnterPasscodeActivity) controller.get();
        assertEquals("alice", text(enter, R.id.usernameTextView));
        type(enter, R.id.starTextView, "1234");
        click(enter, R.id.loginBtn);
        assertStarted(ServiceAlertActivity.class);
        assertEquals("1234", model().getPasscode());
        // A real login replaces the model's token; "android" is the value it returns to after
        // logging off, as the drawer test checks.
        assertNotEquals("android", model().getToken());
        assertTrue(enter.isFinishing());
    }

    @Test
    public void passcodeErrorsAndBack() {
        EnterPasscodeActivity enter = passcodeScreen("alice");
        // An empty passcode is refused on the spot: the missing-info error appears and no progress
        // dialog has been shown at any point.
        click(enter, R.id.loginBtn);
        assertEquals(string(R.string.missingInfoErr), latestDialogMessage());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));

        // A wrong passcode reaches the server; on loginErr the field is cleared and no passcode is
        // kept in the model.
        type(enter, R.id.starTextView, "0000");
        click(enter, R.id.loginBtn);
        waitUntil("loginErr", () -> string(R.string.loginErr).equals(latestDialogMessage()));
        assertEquals("", text(enter, R.id.starTextView));
        assertNull(model().getPasscode());

        // With the server stopped, the correct passcode yields noServerErr rather than loginErr.
        server.stop();
        type(enter, R.id.starTextView, "1234");
        click(enter, R.id.loginBtn);
        waitUntil("noServerErr", () -> string(R.string.noServerErr).equals(latestDialogMessage()));

        // Back from the passcode screen returns to the login screen.
        enter.onBackPressed();
        assertStarted(OpenVaultActivity.class);
    }

    @Test
    public void outOfDateTermsPromptCancelLogsOutOkAccepts() {
        // bob's accepted terms are out of date, so his login stops at the changed-terms prompt;
        // cancelling it logs out and returns to the login screen.
        passcodeFor("bob", "5678");
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertStarted(OpenVaultActivity.class);
        assertFalse(model().isLoggedIn());

        // Accepting the prompt finishes the passcode screen and opens the terms screen with agree
        // available.
        EnterPasscodeActivity enter = passcodeFor("bob", "5678");
        answerPrompt(DialogInterface.BUTTON_POSITIVE);
        assertTrue(enter.isFinishing());
        ViewTermsActivity terms = open(ViewTermsActivity.class);
        // The terms load in the background; agree is visible and enabled once the version 3 text
        // is shown.
        waitUntil("the terms", () -> text(terms, R.id.termsTextView).contains("Version 3"));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.agreeBtn).getVisibility());
        assertTrue(terms.findViewById(R.id.agreeBtn).isEnabled());
        // Agree asks for confirmation; confirming records version 3 for bob on the server and
        // marks the model's terms current before the main screen starts.
        click(terms, R.id.agreeBtn);
        assertEquals(string(R.string.termsReadAndAgreePrompt), latestDialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarted(MainActivity.class);
        assertEquals(3, server.acceptedTermsVersion("bob"));
        assertTrue(model().isTermsOfServiceCurrent());
    }

    @Test
    public void agreeWaitsForTheTerms() {
        passcodeFor("bob", "5678");
        answerPrompt(DialogInterface.BUTTON_POSITIVE);
        // The server stops before the terms screen opens, so the terms never load and agree must
        // stay disabled.
        server.stop();
        ViewTermsActivity terms = open(ViewTermsActivity.class);
        waitUntil("noServerErr", () -> string(R.string.noServerErr).equals(latestDialogMessage()));
        assertFalse(terms.findViewById(R.id.agreeBtn).isEnabled());
    }

    @Test
    public void termsWithoutPromptShowOnlyDone() {
        MainActivity main = login("alice", "1234");
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The terms entry is found by its text at index 3 of the drawer_items array, then clicked
        // at whatever position the drawer lists it.
        String termsItem = app().getResources().getStringArray(R.array.drawer_items)[3];
        for (int i = 0; i < drawer.getCount(); i++) {
            if (termsItem.equals(drawer.getItemAtPosition(i))) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        ViewTermsActivity terms = open(ViewTermsActivity.class);
        waitUntil("the terms", () -> text(terms, R.id.termsTextView).contains("Version 3"));
        // Opened from the drawer, with no pending prompt, the screen hides agree and labels the
        // cancel button as done.
        assertEquals(View.GONE, terms.findViewById(R.id.agreeBtn).getVisibility());
        assertEquals(string(R.string.doneBtn), text(terms, R.id.cancelBtn));
        click(terms, R.id.cancelBtn);
        assertTrue(terms.isFinishing());
    }

    /** Types the username on a fresh login screen and opens the passcode screen. */
    private EnterPasscodeActivity passcodeScreen(String username) {
        OpenVaultActivity open = launch();
        type(open, R.id.usernameEditText, username);
        click(open, R.id.loginBtn);
        return open(EnterPasscodeActivity.class);
    }

    /** Logs in as an account with out-of-date terms, up to the terms prompt. */
    private EnterPasscodeActivity passcodeFor(String username, String passcode) {
        EnterPasscodeActivity enter = passcodeScreen(username);
        type(enter, R.id.starTextView, passcode);
        click(enter, R.id.loginBtn);
        // Waiting here for the prompt lets callers answer it at once.
        waitUntil("the terms prompt",
                () -> string(R.string.termsHaveChangedPrompt).equals(latestDialogMessage()));
        return enter;
    }

    /** Answers the terms prompt. */
    private void answerPrompt(int button) {
        latestDialog().getButton(button).performClick();
        // Idling the main looper runs the button's handler and anything it posts before the caller
        // checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStarted(Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        // Takes the first activity started and compares only its class name; an intent for a
        // different screen fails the assertion instead of being skipped.
        waitUntil(expected.getSimpleName(), () -> (started[0] = nextStarted()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
    }

    private void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * A new process: fresh Transfuse scopes and model, the same preferences and files; the
     * manifest's application starts again.
     */
    private void restart() throws Exception {
        // Transfuse keeps its scopes in the static field sInstance; nulling it by reflection drops
        // every object cached in them, and this depends on the generated class keeping that field
        // name.
        Field scopes = Transfuse$$ScopesUtil.class.getDeclaredField("sInstance");
        scopes.setAccessible(true);
        scopes.set(null, null);
        // onCreate runs again on the same application object, which repeats start-up work such as
        // the temp-directory cleanup tested above.
        app().onCreate();
        // what the old process had started is gone with it
        while (nextStarted() != null) {
            continue;
        }
    }

    private VaultModel model() {
        return VaultModel.getInstance();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Creates the directory if needed and writes a one-byte stale.pdf, returning the file so
     * callers can check whether it survives.
     */
    private File stale(File dir) throws Exception {
        dir.mkdirs();
        return Files.write(new File(dir, "stale.pdf").toPath(), new byte[] {1}).toFile();
    }

    /**
     * Depth first, children before their directory, because File.delete fails on a non-empty
     * directory; listFiles returns null for a plain file, which ends the recursion.
     */
    private void deleteTree(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteTree(f);
            }
        }
        dir.delete();
    }
}
