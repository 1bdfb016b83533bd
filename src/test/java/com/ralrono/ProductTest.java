/*
 * Drives the product screens that the main activity stacks over its root list: the lookup for
 * adding by code, the custom-product editor, the product view, and the editor with its code
 * screen. Each test logs in as alice, keeps the activity in mMain, and moves on by running an
 * action inside showing, which waits until a fragment of the wanted class is on top with its view.
 * Results are checked in three places: the top fragment's views, the model's product entries
 * through products, and the test server's stored entries through onServer. So an edit must reach
 * both the local model and the server.
 */
package com.ralrono;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultModel;
import com.ralrono.fragment.product.AddEditProductCode;
import com.ralrono.fragment.product.EditProduct;
import com.ralrono.fragment.product.ProductLookup;
import com.ralrono.fragment.product.ViewProduct;
import com.ralrono.framework.VaultListFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Add a product from the list's add button, view it, edit it and its additional codes.
 */
public class ProductTest extends VaultTestSupport {

    /**
     * The activity for the current test; top, list and the helpers all read fragments from it, so
     * each test sets it right after login.
     */
    private MainActivity mMain;

    @Test
    public void addByActivationCode() {
        mMain = login("alice", "1234");
        // The list's add button opens the lookup; continuing with no code shows noProductCodeErr.
        ProductLookup lookup = showing(ProductLookup.class, () -> click(list(), R.id.add_action_btn));
        click(lookup, R.id.continueBtn);
        assertEquals(string(R.string.noProductCodeErr), latestDialogMessage());

        // The dialog shown before is kept so the wait can tell a new one apart; a progress dialog
        // comes first, so the wait also skips it until the error dialog replaces it.
        Dialog before = latestDialog();
        type(lookup, R.id.productCodeText, "NO-SUCH-CODE");
        click(lookup, R.id.continueBtn);
        waitUntil("the 400", () -> latestDialog() != before && !(latestDialog() instanceof ProgressDialog));
        assertEquals(string(R.string.noProductCodeErr), latestDialogMessage());
        // An unknown code gives the same error, and the model still holds three products.
        assertEquals(3, products().size());

        type(lookup, R.id.productCodeText, "KP10-4821");
        // A known activation code opens the new product's view; it becomes the fourth entry on the
        // server and in the model, with the same id in both.
        ViewProduct view = showing(ViewProduct.class, () -> click(lookup, R.id.continueBtn));
        waitUntil("the new product", () -> "KP-10 Digital Safe".equals(text(view, R.id.detailNameTextView)));
        assertEquals("KP-10 digital safe", text(view, R.id.modelNameTextView));
        assertEquals(4, server.entries("alice", "product").size());
        assertEquals(onServer(3).get("Id").getAsString(), products().get(3).getId());
    }

    @Test
    public void addCustomProduct() {
        mMain = login("alice", "1234");
        ProductLookup first = showing(ProductLookup.class, () -> click(list(), R.id.add_action_btn));
        // The first lookup is left through the missing-code button into the editor and cancelled,
        // which must return to the list with the original three products.
        EditProduct cancelled = showing(EditProduct.class, () -> click(first, R.id.missingCodeBtn));
        click(cancelled, R.id.cancel_action_btn);
        waitUntil("the list", () -> top() instanceof VaultListFragment);
        assertEquals(List.of("Back Door Lock", "Office Safe", "Cabin Lockbox"), listNames());

        ProductLookup lookup = showing(ProductLookup.class, () -> click(list(), R.id.add_action_btn));
        EditProduct edit = showing(EditProduct.class, () -> click(lookup, R.id.missingCodeBtn));
        type(edit, R.id.nameAddEditText, "Garage Lockbox");
        type(edit, R.id.customModelNumberAddEditText, "GL-1");
        // A custom product needs only a name and a model number here; saving returns to the list.
        click(edit, R.id.save_action_btn);
        waitUntil("the list", () -> top() instanceof VaultListFragment);

        assertEquals(4, server.entries("alice", "product").size());
        assertEquals("GL-1", onServer(3).get("CustomModelNumber").getAsString());
        // The stored id is not the blank guid, and the model's fourth entry carries the same id as
        // the server's.
        assertNotEquals(string(R.string.blankGuid), onServer(3).get("Id").getAsString());
        assertEquals(onServer(3).get("Id").getAsString(), products().get(3).getId());
        // the blank entry the lookup fetched is not left behind
        assertEquals(List.of("Back Door Lock", "Office Safe", "Cabin Lockbox", "Garage Lockbox"), listNames());
    }

    @Test
    public void viewProduct() throws Exception {
        mMain = login("alice", "1234");
        // Row 0 is Back Door Lock, a catalogued model whose codes are shown as arrow icons.
        ViewProduct view = openFromList(0);
        assertEquals("Back Door Lock", text(view, R.id.detailNameTextView));
        assertEquals("LX-200 keypad deadbolt", text(view, R.id.modelNameTextView));
        ImageView image = find(view, R.id.productImgView);
        // The product image loads in the background, so the wait ends once the view has a
        // drawable.
        waitUntil("the product image", () -> image.getDrawable() != null);
        // master "UDLR UD" and primary "LR UD" as arrow icons
        assertEquals(List.of(R.drawable.code_up, R.drawable.code_down, R.drawable.code_left, R.drawable.code_right,
                R.drawable.code_up, R.drawable.code_down), icons(find(view, R.id.master_code_section)));
        ViewGroup primary = find(view, R.id.primary_code_section);
        assertEquals(View.VISIBLE, primary.getVisibility());
        assertEquals(List.of(R.drawable.code_left, R.drawable.code_right, R.drawable.code_up, R.drawable.code_down),
                icons(primary));
        TextView notes = find(view, R.id.productNotesValueLbl);
        // The notes are linkified; the URL of the first link span is checked.
        URLSpan[] links = ((Spanned) notes.getText()).getSpans(0, notes.length(), URLSpan.class);
        assertEquals("https://www.vault-service.example/support", links[0].getURL());
        assertEquals("LX-200 owner's manual", text(view, R.id.fileNameLbl));
        assertEquals(View.GONE, find(view, R.id.fileDetailsLbl).getVisibility());

        // renamed on another device: the screen shows it when it comes back
        VaultModel model = VaultModel.getInstance();
        // The rename goes straight to the API with the model's token as apikey, as another device
        // would send it; setDoOutput and getOutputStream send the body, and getResponseCode
        // completes the request.
        HttpURLConnection put = (HttpURLConnection) new URL(BuildConfig._API_BASE + "/product/"
                + products().get(0).getId() + "?apikey=" + model.getToken()).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("{\"Name\":\"Front Door Lock\"}".getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
        // Pausing and resuming the activity makes the view reload the product and show the new
        // name.
        controller.pause().resume();
        waitUntil("the reload", () -> "Front Door Lock".equals(text(view, R.id.detailNameTextView)));

        // a numeric master code as text, the primary code hidden
        click(view, R.id.cancel_action_btn);
        ViewProduct safe = openFromList(1);
        // Office Safe's master code is numeric, so it is shown as a text child and icons finds no
        // images.
        ViewGroup master = find(safe, R.id.master_code_section);
        assertTrue(icons(master).isEmpty());
        assertEquals("4821", ((TextView) ((ViewGroup) master.findViewById(R.id.factorySetIconFlexContainer))
                .getChildAt(0)).getText().toString());
        assertEquals(View.GONE, find(safe, R.id.primary_code_section).getVisibility());

        // a custom product: its model number and its additional codes
        click(safe, R.id.cancel_action_btn);
        ViewProduct custom = openFromList(2);
        // Cabin Lockbox is custom: the model line shows its custom number and the code rows show
        // its first additional code.
        assertEquals("CB-7", text(custom, R.id.modelNameTextView));
        assertEquals("Shackle code", text(custom, R.id.productCodeLbl));
        assertEquals("0457", text(custom, R.id.productCodeValueLbl));
    }

    @Test
    public void editProductAndCodes() {
        mMain = login("alice", "1234");
        // from the favourites (Back Door Lock, Cabin Lockbox): the edit screen must get the same entry
        click(list(), R.id.favs_action_btn);
        // The wait on two rows shows that the favourites filter has applied before a row is
        // opened.
        waitUntil("the favourites", () -> list().getListView().getAdapter().getCount() == 2);
        // Position 1 is Cabin Lockbox only in the favourites; in the full list it would be Office
        // Safe, so the editor's name shows that the right entry was passed along.
        ViewProduct view = openFromList(1);
        EditProduct edit = showing(EditProduct.class, () -> click(view, R.id.edit_action_btn));
        assertEquals("Cabin Lockbox", text(edit, R.id.nameAddEditText));
        assertEquals("CB-7", text(edit, R.id.customModelNumberAddEditText));

        // A name of one space is refused with entryNameMissingMsg, and the server still holds the
        // old name.
        type(edit, R.id.nameAddEditText, " ");
        click(edit, R.id.save_action_btn);
        assertEquals(string(R.string.entryNameMissingMsg), latestDialogMessage());
        assertEquals("Cabin Lockbox", onServer(2).get("Name").getAsString());

        // add a code (an empty one is refused); at the model's two codes Add Code goes away
        AddEditProductCode add = showing(AddEditProductCode.class, () -> addCodeButton(edit).performClick());
        click(add, R.id.save_action_btn);
        // Saving a code with no fields shows missingInfoErr and keeps the code screen open.
        assertEquals(string(R.string.missingInfoErr), latestDialogMessage());
        type(add, R.id.nameAddEditText, "Guest code");
        type(add, R.id.valueAddEditText, "1111");
        showing(EditProduct.class, () -> click(add, R.id.save_action_btn));
        // A tap index of -1 only lists the rows and taps none.
        assertEquals(List.of("Shackle code=0457", "Guest code=1111"), codeRows(edit, -1));
        assertNull(addCodeButton(edit));

        // edit the first code, delete the second
        AddEditProductCode change = showing(AddEditProductCode.class, () -> codeRows(edit, 0));
        assertEquals("0457", text(change, R.id.valueAddEditText));
        type(change, R.id.valueAddEditText, "0458");
        showing(EditProduct.class, () -> click(change, R.id.save_action_btn));
        // Index 1 is Guest code; delete asks for confirmation, and confirming removes it and
        // brings back Add Code.
        AddEditProductCode remove = showing(AddEditProductCode.class, () -> codeRows(edit, 1));
        click(remove, R.id.delete_action_btn);
        showing(EditProduct.class, () -> latestDialog().getButton(BUTTON_POSITIVE).performClick());
        assertEquals(List.of("Shackle code=0458"), codeRows(edit, -1));
        assertNotNull(addCodeButton(edit));

        type(edit, R.id.nameAddEditText, "Lake Cabin Lockbox");
        type(edit, R.id.valueAddEditText, "Moved to the boat house.");
        type(edit, R.id.labelsAddEditText, "lake boat");
        type(edit, R.id.customModelNumberAddEditText, "CB-8");
        // The favourite button toggles, and Cabin Lockbox was a favourite, so the saved flag
        // becomes false.
        click(edit, R.id.btnAddEditFav);
        click(edit, R.id.save_action_btn);
        waitUntil("the list", () -> top() instanceof VaultListFragment);
        JsonObject saved = onServer(2);
        // All the edited fields are checked in one joined string; IsFavorite and ProductCodes use
        // toString so that their JSON form appears, the codes as an array.
        assertEquals("Lake Cabin Lockbox|Moved to the boat house.|lake boat|CB-8|false|[{\"Name\":\"Shackle code\","
                + "\"Value\":\"0458\"}]", String.join("|", saved.get("Name").getAsString(), saved.get("Value")
                .getAsString(), saved.get("Labels").getAsString(), saved.get("CustomModelNumber").getAsString(),
                saved.get("IsFavorite").toString(), saved.get("ProductCodes").toString()));
        assertEquals("Lake Cabin Lockbox", products().get(2).getName());
        // The list is still filtered to favourites, so the edited product drops out of it.
        assertEquals(List.of("Back Door Lock"), listNames()); // no longer a favourite
    }

    @Test
    public void deleteProduct() {
        mMain = login("alice", "1234");
        ViewProduct view = openFromList(1);
        EditProduct edit = showing(EditProduct.class, () -> click(view, R.id.edit_action_btn));
        click(edit, R.id.delete_action_btn);
        assertEquals(string(R.string.confirmPrompt), latestDialogMessage());
        // Declining the confirmation keeps all three products on the server.
        latestDialog().getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(3, server.entries("alice", "product").size());

        click(edit, R.id.delete_action_btn);
        // Confirming deletes Cabin Lockbox on the server and returns to the list without it.
        latestDialog().getButton(BUTTON_POSITIVE).performClick();
        waitUntil("the list", () -> top() instanceof VaultListFragment);
        assertEquals(2, server.entries("alice", "product").size());
        assertEquals(List.of("Back Door Lock", "Cabin Lockbox"), listNames());
    }

    /** The fragment on top of the list screen; the root list (from the layout) has no container id. */
    private Fragment top() {
        // With an empty back stack the root list is on top; otherwise the fragment in
        // content_frame is.
        return mMain.getFragmentManager().getBackStackEntryCount() == 0 ? list()
                : mMain.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private VaultListFragment list() {
        // The root list is looked up by the tag held in a string resource.
        return (VaultListFragment) mMain.getFragmentManager().findFragmentByTag(string(R.string.root_fragment_tag));
    }

    /** Runs the action and waits until a fragment of the class is on top, shown. */
    private <T extends Fragment> T showing(Class<T> type, Runnable action) {
        // The wait checks only the class and view of the top fragment, so it returns at once if
        // the action leaves an instance of that class on top.
        action.run();
        waitUntil(type.getSimpleName(), () -> type.isInstance(top()) && top().getView() != null);
        return type.cast(top());
    }

    private ViewProduct openFromList(int position) {
        ListView listView = list().getListView();
        ViewProduct view = showing(ViewProduct.class, () -> listView.performItemClick(null, position, position));
        // The fragment can be shown before its data arrives, so this waits for a non-empty name.
        waitUntil("the product", () -> text(view, R.id.detailNameTextView).length() > 0);
        return view;
    }

    private List<VaultEntry> products() {
        // Positions in this list are compared with the server's entries at the same position in
        // these tests.
        return VaultModel.getInstance().getEntries(VaultEntry.Type.PRODUCT, null, false);
    }

    private JsonObject onServer(int index) {
        // alice's stored product entries on the test server, taken as a JSON object by position.
        return server.entries("alice", "product").get(index).getAsJsonObject();
    }

    /** The names the list shows: as many rows as the list view knows of. */
    private List<String> listNames() {
        ListView listView = list().getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < listView.getCount(); i++) {
            // getView with no view to reuse builds a fresh row for each position.
            View row = listView.getAdapter().getView(i, null, listView);
            names.add(((TextView) row.findViewById(R.id.entryNameLbl)).getText().toString());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(Fragment frag, int id) {
        // The unchecked cast takes the caller's type, so a wrong type fails where the result is
        // used; assertNotNull fails early when the id is not in the fragment's view.
        V view = (V) frag.getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static String text(Fragment frag, int id) {
        return ((TextView) find(frag, id)).getText().toString();
    }

    private void click(Fragment frag, int id) {
        find(frag, id).performClick();
        // Idling after the click runs any work the click posted before the caller checks the
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Fragment frag, int id, String text) {
        ((TextView) find(frag, id)).setText(text);
    }

    /** The drawables of the icons a code section shows. */
    private static List<Integer> icons(ViewGroup section) {
        ViewGroup icons = section.findViewById(R.id.factorySetIconFlexContainer);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (icons.getChildAt(i) instanceof ImageView) {
                // getCreatedFromResId gives the drawable's resource id for comparison with
                // R.drawable. Non-image children, such as a numeric code's text, are skipped, so a
                // text code yields an empty list.
                ids.add(shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }
        return ids;
    }

    private static View addCodeButton(EditProduct edit) {
        ArrayList<View> found = new ArrayList<View>();
        // Finds the Add Code button by its label text anywhere in the editor; null means no such
        // button is shown.
        edit.getView().findViewsWithText(found, edit.getString(R.string.addCodeLbl), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The additional code rows as name=value; with an index >= 0, taps that row. */
    private static List<String> codeRows(EditProduct edit, int tap) {
        ViewGroup container = find(edit, R.id.flexContainerAddEdit);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Only children holding a productCodeLbl count as code rows; others, such as the Add
            // Code button, are skipped and don't advance the index.
            if (row.findViewById(R.id.productCodeLbl) != null) {
                // A row is tapped when the number of rows already listed equals tap. For tap 1,
                // the first code row is only listed, and the second is clicked when the list holds
                // one entry.
                if (rows.size() == tap) {
                    row.performClick();
                }
                rows.add(((TextView) row.findViewById(R.id.productCodeLbl)).getText() + "="
                        + ((TextView) row.findViewById(R.id.productCodeValueLbl)).getText());
            }
        }
        return rows;
    }
}
