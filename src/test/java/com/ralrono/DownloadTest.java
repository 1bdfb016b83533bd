/*
 * Drives the manual download of a product through the real UI. Each test logs in, opens a
 * product's manual row, taps it and picks one of three popup entries. It then checks the intent
 * the screen starts, and the bytes at the URI that intent carries, against the manual copy on the
 * test classpath. choose strings the steps together: tap, pick, check the progress message, wait
 * for the next started intent, and check that the dialog has closed. Mounting external storage or
 * not selects the location under test: file URIs under external directories, or content URIs
 * served by a provider.
 */
package com.ralrono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrono.datasource.VaultEntry;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * A product's manual row offers open, save and export; each downloads the manual and
 * hands it on to a viewer or to the export chooser.
 */
public class DownloadTest extends VaultTestSupport {

    /**
     * Child indexes of the popup's entries as pick uses them; pick asserts exactly three children,
     * so these must stay between 0 and 2.
     */
    private static final int OPEN = 0, SAVE = 1, EXPORT = 2;

    @Test
    public void openSaveAndExportWithExternalStorage() throws Exception {
        // Mounting external storage before login sends downloads to the external cache and
        // downloads directories, which the file-scheme assertions below expect.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without an activity that accepts the PDF, open ends in an error dialog, as the third
        // test shows, so a viewer and a share target are registered first.
        installViewers();
        MainActivity main = login("alice", "1234");
        View manual = openManualRow(main, "Back Door Lock");

        Intent view = choose(manual, OPEN);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("file", view.getData().getScheme());
        // The URI has the file scheme here, so its path names the downloaded file directly.
        File opened = new File(view.getData().getPath());
        assertEquals(app().getExternalCacheDir(), opened.getParentFile());
        assertArrayEquals(serverManual(), Files.readAllBytes(opened.toPath()));
        assertEquals(string(R.string.downloadCompleteMsg), ShadowToast.getTextOfLatestToast());

        // SAVE keeps the manual in the external downloads directory rather than the cache; the
        // copy is read back to compare bytes.
        Intent saved = choose(manual, SAVE);
        File kept = new File(saved.getData().getPath());
        assertEquals(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), kept.getParentFile());
        assertArrayEquals(serverManual(), Files.readAllBytes(kept.toPath()));

        // After a save, open and export go to the temp directory again, where their URIs point.
        opened.delete();
        // The cached copy was deleted first, so these bytes show that OPEN downloads again into
        // the cache instead of reusing the saved copy.
        assertArrayEquals(serverManual(), Files.readAllBytes(new File(choose(manual, OPEN).getData().getPath()).toPath()));
        opened.delete();
        // EXPORT wraps an ACTION_SEND intent in a chooser, and its stream extra must point at the
        // same cache file that OPEN used.
        Intent chooser = choose(manual, EXPORT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(opened, new File(stream.getPath()));
        assertArrayEquals(serverManual(), Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void internalDownloadsAreServedByTheProvider() throws Exception {
        // Storage is left unmounted, so the manual goes to internal directories and is handed out
        // through a content provider: cache for open, internal for save, under the same authority.
        installViewers();
        MainActivity main = login("alice", "1234");
        View manual = openManualRow(main, "Back Door Lock");

        Uri opened = choose(manual, OPEN).getData();
        assertEquals("content://com.stephendnicholas.gmailattach.provider/cache/manual.pdf", opened.toString());
        // read goes through the content resolver, so this checks that the provider really serves
        // the bytes, not only that the URI has the expected form.
        assertArrayEquals(serverManual(), read(opened));

        Uri saved = choose(manual, SAVE).getData();
        assertEquals("content://com.stephendnicholas.gmailattach.provider/internal/manual.pdf", saved.toString());
        assertArrayEquals(serverManual(), read(saved));

        // Removing the internal cached file forces EXPORT to download again; its stream URI must
        // equal the one OPEN returned.
        new File(app().getCacheDir(), "manual.pdf").delete();
        Intent send = choose(manual, EXPORT).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(opened, stream);
        assertArrayEquals(serverManual(), read(stream));
    }

    @Test
    public void withoutViewerOpenFailsAndSaveOnlyDownloads() throws Exception {
        MainActivity main = login("alice", "1234");
        View manual = openManualRow(main, "Back Door Lock");
        manual.performClick();
        pick(OPEN);
        assertEquals(string(R.string.openErr), latestDialogMessage());

        // Cancelling the progress cancels the download: the task, held back until then, writes nothing.
        List<Runnable> heldBack = new ArrayList<>();
        // With the executor replaced by a list add, the AsyncTask's work is queued in heldBack
        // rather than run, so the cancel below lands before the download begins.
        ShadowPausedAsyncTask.overrideExecutor(heldBack::add);
        manual.performClick();
        pick(SAVE);
        // Cancelling the progress dialog and draining the main looper delivers the cancellation
        // while the task is still queued.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The default executor is restored and the held task is run by hand afterwards; the file
        // check then shows that a cancelled download leaves no file behind.
        ShadowPausedAsyncTask.overrideExecutor(null);
        heldBack.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(app().getFilesDir(), "manual.pdf").exists());

        manual.performClick();
        pick(SAVE);
        // Even with no viewer, SAVE downloads into the internal files directory and shows the
        // completion toast; the null from nextStarted shows that no activity is started.
        waitUntil("the download", () -> string(R.string.downloadCompleteMsg).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(serverManual(), Files.readAllBytes(new File(app().getFilesDir(), "manual.pdf").toPath()));
        assertNull(nextStarted());
    }

    /** The host's part: a PDF viewer and a share target are installed. */
    private void installViewers() {
        // The viewer's filter takes both file and content schemes because the two storage modes
        // hand the PDF over with different URIs.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("file");
        view.addDataScheme("content");
        addType(view, "application/pdf");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, view);
        ComponentName sharer = new ComponentName("org.example.share", "org.example.share.Send");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // The wildcard type lets the share target match the SEND intent whatever MIME type the
        // export sets.
        addType(send, "*/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(sharer, send);
    }

    /**
     * addDataType declares a checked exception; rewrapping it as unchecked keeps installViewers
     * free of a throws clause.
     */
    private static void addType(IntentFilter filter, String type) {
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Opens the product from the list and returns its manual row once it is shown. */
    private View openManualRow(MainActivity main, String product) {
        // Every row whose name equals the product is clicked; with unique names that is exactly
        // one row.
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (product.equals(((VaultEntry) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        waitUntil("the manual row", () -> main.findViewById(R.id.fileNameLbl) != null);
        // The manual row is taken as the grandparent of the file name label, so this depends on
        // the label sitting two levels inside the clickable row.
        return (View) main.findViewById(R.id.fileNameLbl).getParent().getParent();
    }

    /** Taps the row, picks an action from its popup and returns what is started after the download. */
    private Intent choose(View row, int action) {
        row.performClick();
        pick(action);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Only the prefix of the progress message is checked, so text that follows the downloading
        // label may vary.
        assertTrue(shadowOf(progress).getMessage().toString().startsWith(string(R.string.downloadingLbl)));
        // A one-element array lets the lambda both poll and keep the intent, so the wait ends on
        // the very intent that is returned.
        Intent[] started = new Intent[1];
        waitUntil("the download", () -> (started[0] = nextStarted()) != null);
        // The progress dialog must be dismissed by the time the next activity is started.
        assertFalse(progress.isShowing());
        return started[0];
    }

    private void pick(int action) {
        // The popup is the application's latest popup window, and its content view holds one
        // clickable child per action in OPEN, SAVE, EXPORT order.
        ViewGroup items = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(3, items.getChildCount());
        items.getChildAt(action).performClick();
    }

    private byte[] read(Uri uri) throws Exception {
        // try-with-resources closes the provider's stream even when the read fails.
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private byte[] serverManual() throws Exception {
        // The expected bytes come from a test classpath resource; getResourceAsStream returns null
        // if the resource is missing, which would make readAllBytes throw.
        try (InputStream in = getClass().getResourceAsStream("/vaultserver/manual.pdf")) {
            return in.readAllBytes();
        }
    }
}
