/*
 * Covers the logged-in list screen and the screens around it. These are the service alert, whose
 * buttons wait for its web page, and the product list's favourites toggle, sort menu and search
 * box. They also include opening a row into the product view and the drawer's entries both logged
 * in and logged out. Tests act through views and menu items, idle the main looper so posted work
 * runs, and read results from adapters, started intents and the model. names and listNames build
 * each row through the adapter, so they reflect its current filter and order.
 */
package com.ralrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.Constants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * The service alert, the product list (favourites, sort, search, open a row) and
 * the drawer, logged in and logged out.
 */
public class ProductListTest extends VaultTestSupport {

    /**
     * Base of the site links; the alert and drawer links append suffixes taken from string
     * resources.
     */
    private static final String SITE = BuildConfig._VAULT_BASE;

    @Test
    public void serviceAlertEnablesButtonsOncePageLoaded() {
        OpenVaultActivity openVault = launch();
        type(openVault, R.id.usernameEditText, "alice");
        click(openVault, R.id.loginBtn);
        EnterPasscodeActivity enter = open(EnterPasscodeActivity.class);
        type(enter, R.id.starTextView, "1234");
        click(enter, R.id.loginBtn);
        ServiceAlertActivity alert = open(ServiceAlertActivity.class);
        // After the passcode, the alert loads the site's ImportantMessage page into its web view.
        assertEquals(SITE + "/ImportantMessage",
                shadowOf((WebView) alert.findViewById(R.id.webView)).getLastLoadedUrl());

        // Both buttons stay disabled until the page has finished loading and are enabled after it.
        assertFalse(alert.findViewById(R.id.okButton).isEnabled());
        assertFalse(alert.findViewById(R.id.learnMoreButton).isEnabled());
        finishPage(alert);
        assertTrue(alert.findViewById(R.id.okButton).isEnabled());
        assertTrue(alert.findViewById(R.id.learnMoreButton).isEnabled());

        click(alert, R.id.learnMoreButton);
        assertView(SITE + string(R.string.learnMoreUrlSuffix), nextStarted());
        click(alert, R.id.okButton);
        MainActivity main = open(MainActivity.class);
        ListView list = main.findViewById(android.R.id.list);
        // OK leads to the main screen, whose list fills in the background; alice has three
        // products.
        waitUntil("the product list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    @Test
    public void listTogglesFavouritesSortsAndSearches() {
        MainActivity main = login("alice", "1234");
        // Before any sort, the list shows this order.
        assertEquals(Arrays.asList("Back Door Lock", "Office Safe", "Cabin Lockbox"), names(main));

        // The favourites button toggles: the first tap filters to the two favourites and the
        // second restores all three. The list updates in the background, hence the waits.
        click(main, R.id.favs_action_btn);
        waitUntil("favourites", () -> names(main).equals(Arrays.asList("Back Door Lock", "Cabin Lockbox")));
        click(main, R.id.favs_action_btn);
        waitUntil("all products", () -> names(main).size() == 3);

        // Alphabetical and popular orders differ, so each assertion shows which sort took effect.
        sortBy(main, R.string.alphaLbl);
        assertEquals(Arrays.asList("Back Door Lock", "Cabin Lockbox", "Office Safe"), names(main));
        sortBy(main, R.string.popularLbl);
        assertEquals(Arrays.asList("Office Safe", "Back Door Lock", "Cabin Lockbox"), names(main));

        View searchBox = main.findViewById(R.id.frag_search_container);
        click(main, R.id.search_action_btn);
        assertEquals(View.VISIBLE, searchBox.getVisibility());
        // Search ignores case: "CABIN" finds Cabin Lockbox.
        search(main, "CABIN");
        assertEquals(Arrays.asList("Cabin Lockbox"), names(main));
        // Sorting a filtered list sorts the whole list and keeps the rows the search hides.
        sortBy(main, R.string.alphaLbl);
        // "documents" is not in the name "Office Safe" yet finds it, so search matches more than
        // the name.
        search(main, "documents");
        assertEquals(Arrays.asList("Office Safe"), names(main));
        // Dismissing hides the box, clears its text, and shows every row again in the alphabetical
        // order chosen while filtered.
        click(main, R.id.frag_search_dismiss);
        assertEquals(View.GONE, searchBox.getVisibility());
        assertEquals("", ((EditText) main.findViewById(R.id.frag_search_text)).getText().toString());
        assertEquals(Arrays.asList("Back Door Lock", "Cabin Lockbox", "Office Safe"), names(main));
    }

    @Test
    public void rowOpensThatProduct() {
        MainActivity main = login("alice", "1234");
        click(main, R.id.favs_action_btn);
        waitUntil("favourites", () -> names(main).size() == 2);
        // "i" is in Office Safe and Cabin Lockbox, not in Back Door Lock: row 0 is Cabin Lockbox
        // only when both the favourites flag and the search term reach the product view.
        click(main, R.id.search_action_btn);
        search(main, "i");
        ListView list = main.findViewById(android.R.id.list);
        // The click passes no view and id 0, so the list's handler works from the position alone.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the product view", () -> {
            TextView name = main.findViewById(R.id.detailNameTextView);
            return name != null && "Cabin Lockbox".equals(name.getText().toString());
        });
        // The model name shows that the whole entry of the tapped row was loaded, not just its
        // name.
        assertEquals("CB-7", ((TextView) main.findViewById(R.id.modelNameTextView)).getText().toString());
    }

    @Test
    public void drawerLoggedInOpensEachItem() {
        MainActivity main = login("alice", "1234");
        // The home menu item opens the drawer, and settleDrawer plays its slide to the end.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settleDrawer(main, true);

        ListView items = main.findViewById(R.id.left_drawer);
        assertEquals(Arrays.asList("Lock", "Log Off", "Privacy", "Support", "Send Feedback",
                "Terms and Conditions", "Alert"), drawerItems(items));

        // pick clicks by position, so these indexes follow the order asserted above; Lock starts
        // the passcode screen for a result with INIT_PASSCODE_REQUEST.
        pick(items, 0);
        ShadowActivity.IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EnterPasscodeActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(Constants.INIT_PASSCODE_REQUEST, lock.requestCode);
        pick(items, 2);
        assertView(string(R.string.privacyPolicyUrl), nextStarted());
        pick(items, 3);
        assertView(SITE + string(R.string.supportUrlSuffix), nextStarted());
        pick(items, 4);
        assertView(string(R.string.feedbackUrl), nextStarted());
        pick(items, 5);
        assertEquals(ViewTermsActivity.class.getName(), nextStarted().getComponent().getClassName());
        pick(items, 6);
        assertEquals(ServiceAlertActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Log Off comes last because it ends the session: passcode cleared, logged out, token back
        // to "android", and the login screen started.
        pick(items, 1);
        assertNull(VaultModel.getInstance().getPasscode());
        assertFalse(VaultModel.getInstance().isLoggedIn());
        assertEquals("android", VaultModel.getInstance().getToken());
        assertEquals(OpenVaultActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void drawerLoggedOutOffersCreateAccount() {
        launch();
        // The alert is built directly after the login screen, without logging in, so its drawer
        // shows the logged-out entries; setup takes it through create, start and resume.
        ServiceAlertActivity alert = Robolectric.buildActivity(ServiceAlertActivity.class).setup().get();
        // Back first closes the open drawer, then leaves for the top screen.
        alert.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settleDrawer(alert, true);
        alert.onBackPressed();
        settleDrawer(alert, false);
        assertFalse(alert.isFinishing());
        alert.onBackPressed();
        assertTrue(alert.isFinishing());
        assertEquals(OpenVaultActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logged out, the list has no Lock or Log Off and begins with Create Account, which opens
        // the registration page.
        ListView items = alert.findViewById(R.id.left_drawer);
        assertEquals(Arrays.asList("Create Account", "Privacy", "Support", "Send Feedback",
                "Terms and Conditions", "Alert"), drawerItems(items));
        pick(items, 0);
        assertView(SITE + string(R.string.registerUrlSuffix), nextStarted());
        pick(items, 1);
        assertView(string(R.string.privacyPolicyUrl), nextStarted());
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Compares the data as a parsed Uri, where LoginTest's helper compares the data string.
        assertEquals(Uri.parse(url), intent.getData());
    }

    /** The names the product list shows, in row order. */
    private static List<String> names(Activity main) {
        ListView list = main.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row for each position, so the read does
            // not depend on what the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.entryNameLbl)).getText().toString());
        }
        return names;
    }

    /** Plays the drawer's slide until it is open, or closed. */
    private static void settleDrawer(Activity activity, boolean open) {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        View left = activity.findViewById(R.id.left_drawer);
        // A five-second wall-clock limit; the assertion after the loop reports a drawer that never
        // reached the wanted state.
        long deadline = System.currentTimeMillis() + 5000;
        while (drawerLayout.isDrawerOpen(left) != open && System.currentTimeMillis() < deadline) {
            // Each pass advances the paused main looper by one 16 ms frame and has the layout
            // apply its scroller for that frame, moving the drawer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        assertEquals(open, drawerLayout.isDrawerOpen(left));
    }

    private static List<String> drawerItems(ListView items) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The drawer's items are read through toString, which yields the labels compared
            // above.
            names.add(items.getAdapter().getItem(i).toString());
        }
        return names;
    }

    private static void pick(ListView items, int position) {
        // Clicks by position with no view and the position as id, then idles so the click's
        // effects run before the caller checks them.
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sort menu and taps the row with that title. */
    private void sortBy(Activity main, int title) {
        click(main, R.id.sort_action_btn);
        // The sort menu is a popup whose rows are TextViews; only the row whose text equals the
        // title is clicked.
        ViewGroup rows = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().equals(string(title))) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the term in the search box and sends the editor's search action. */
    private void search(Activity main, String term) {
        EditText box = main.findViewById(R.id.frag_search_text);
        box.setText(term);
        // After setting the text, the editor's search action is sent as a keyboard would send it,
        // and the looper is idled so the filter applies.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
