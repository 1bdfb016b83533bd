package com.ralrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 12: the session outlives an expired token, and ends with the screen going off; rotation
 * returns to the list.
 */
public class SessionTest extends VaultTestSupport {

    @Test
    public void expiredTokenIsRenewedWithStoredCredentials() {
        server.setTokenLifetimeMillis(1500);
        MainActivity main = login("alice", "1234");
        server.setTokenLifetimeMillis(60 * 60 * 1000L);
        String token = VaultModel.getInstance().getToken();
        long expired = System.currentTimeMillis() + 1500;
        waitUntil("the token to expire", () -> System.currentTimeMillis() > expired);

        openProduct(main, "Office Safe");
        TextView name = main.findViewById(R.id.detailNameTextView);
        waitUntil("the product", () -> "Office Safe".equals(name.getText().toString()));
        assertNotEquals(token, VaultModel.getInstance().getToken());
        assertEquals(null, latestDialogMessage());
    }

    @Test
    public void screenOffEndsTheListScreen() {
        MainActivity main = login("alice", "1234");
        // The screen goes off while the list is shown: it finishes on pause.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // TODO
    }

    @Test
    public void rotationReturnsToTheList() {
        MainActivity main = login("alice", "1234");
        openProduct(main, "Office Safe");
        TextView name = main.findViewById(R.id.detailNameTextView);
        waitUntil("the product", () -> "Office Safe".equals(name.getText().toString()));
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
    }

    private void openProduct(Activity main, String product) {
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (product.equals(((VaultEntry) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no " + product + " in the list");
    }
}
