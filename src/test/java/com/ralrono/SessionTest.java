/*
 * Checks three behaviours of the product list screen, each starting from login, which
 * VaultTestSupport drives through the app's own screens against the local VaultServer and which
 * leaves the MainActivity controller in controller. Token expiry is forced through the server's
 * token lifetime, the screen going off through a system broadcast, and rotation through the
 * controller's configuration change. Each step then runs the main looper, where network answers
 * arrive. openProduct taps a list row by entry name and waits for the detail view to show that
 * name.
 */
package com.ralrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * An expired token is renewed, leaving the list screen or the screen going off ends it,
 * and rotation returns to the list.
 */
public class SessionTest extends VaultTestSupport {

    @Test
    public void expiredTokenIsRenewedWithStoredCredentials() {
        // The lifetime applies only to tokens issued afterwards, so the token login gets lives
        // 1500 ms.
        server.setTokenLifetimeMillis(1500);
        MainActivity main = login("alice", "1234");
        // Restored before any renewal, so the replacement token does not expire in turn during the
        // test.
        server.setTokenLifetimeMillis(60 * 60 * 1000L);
        String token = VaultModel.getInstance().getToken();
        // The token was issued before this line, so its expiry is at most this time; once the
        // clock passes it, the server's expiry check rejects the old token.
        long expired = System.currentTimeMillis() + 1500;
        waitUntil("the token to expire", () -> System.currentTimeMillis() > expired);

        openProduct(main, "Office Safe");
        // Opening the product makes an authenticated request, after which the model holds a token
        // other than the one login got.
        assertNotEquals(token, VaultModel.getInstance().getToken());
    }

    @Test
    public void leavingFinishesOnPauseAndScreenOffAsksForThePasscodeOnResume() {
        // The screen goes off while a file is picked: back on it, the list asks for the passcode.
        MainActivity main = login("alice", "1234");
        Main.setFileChooserDelegate(file -> { });
        controller.pause();
        // Pausing alone leaves the list running; it ends only after the screen-off broadcast and
        // the resume below.
        assertFalse(main.isFinishing());
        screenOff();
        controller.resume();
        ShadowActivity.IntentForResult passcode = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EnterPasscodeActivity.class.getName(), passcode.intent.getComponent().getClassName());
        assertEquals(9998, passcode.requestCode);
        // The list finishes itself as it starts the passcode screen for a result.
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();

        // The user leaves the list, the screen still on: it hides its content and finishes on pause.
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup();
        assertFalse(list.get().isFinishing());
        list.pause();
        assertTrue(list.get().isFinishing());
        assertEquals(View.INVISIBLE, list.get().findViewById(R.id.content_frame).getVisibility());
    }

    @Test
    public void rotationReturnsToTheList() {
        MainActivity main = login("alice", "1234");
        openProduct(main, "Office Safe");
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
        Configuration rotated = new Configuration(main.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The assertSame below proves the activity is kept and handles the change itself rather
        // than being recreated.
        controller.configurationChange(rotated);
        // Lets work posted by the configuration change run before the back stack is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, controller.get());
        // The back stack is emptied and the detail view removed, so the screen shows the list
        // again.
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
        assertNull(main.findViewById(R.id.detailNameTextView));
    }

    /** The host's part: the system broadcasts that the screen went off. */
    private void screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast to the app's registered receivers before the test resumes
        // the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the product's row in the list and waits for its view. */
    private void openProduct(Activity main, String product) {
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (product.equals(((VaultEntry) list.getAdapter().getItem(i)).getName())) {
                // The child index matches the adapter position only because the freshly loaded
                // list is scrolled to its top.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // The detail is loaded over the network, so the wait holds until the detail name
                // shows this product, not merely until the view exists.
                waitUntil("the product", () -> main.findViewById(R.id.detailNameTextView) != null
                        && product.equals(((TextView) main.findViewById(R.id.detailNameTextView)).getText().toString()));
                return;
            }
        }
        throw new AssertionError("no " + product + " in the list");
    }
}
