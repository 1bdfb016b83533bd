/*
 * Builds the image buttons for list, view and edit screens, sets up the action bar, and wires the
 * navigation drawer. Every button factory goes through createActionButton, which gives each button
 * a fixed id; callers later find buttons by that id, as FragmentStrategy.setupEdit does for save,
 * cancel and delete. setupDrawer fills the drawer list with one or two login-dependent items
 * followed by a resource array, and maps clicks back to actions by shifting the clicked position.
 * setupDrawerWithTabs first swaps the action bar's home and title for a custom tab view, then
 * calls setupDrawer.
 */
package com.ralrono.strategy;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralrono.R;
import com.ralrono.framework.Constants;
import com.ralrono.framework.FavActionButton;
import com.ralrono.framework.VaultActionButton;
import com.ralrono.util.Navigate;
import com.ralrono.util.UriHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Singleton;

@Singleton
public class ActionStrategy implements Constants{

  /**
   * Adds buttons in a fixed left-to-right order: favourites, sort, search, add.
   */
  public void createListActions(ViewGroup container) {
    Context ctx = container.getContext();
    FavActionButton favs = new FavActionButton(ctx);
    favs.setId(R.id.favs_action_btn);
    container.addView(favs);

    ImageButton sort = createActionButton(ctx, R.id.sort_action_btn, R.drawable.ic_filter);
    container.addView(sort);
    
    ImageButton search = createActionButton(ctx, R.id.search_action_btn, 
        R.drawable.ic_search);
    container.addView(search);
    
    ImageButton add = createActionButton(ctx, R.id.add_action_btn, R.drawable.plus);
    container.addView(add);
  }
  
  /**
   * Force the view tab to have the same number of buttons as the other
   * tabs; the last one is an invisible placeholder.
   */
  public void createViewActions(ViewGroup container) {
    Context ctx = container.getContext();

    ImageButton edit = createEditButton(ctx);
    container.addView(edit);

    ImageButton cancel = createCancelButton(ctx);
    container.addView(cancel);

    ImageButton delete = createDeleteButton(ctx);
    // Using INVISIBLE rather than GONE keeps the hidden button's slot in the layout, so the
    // visible buttons line up with the other tabs.
    delete.setVisibility(View.INVISIBLE);
    container.addView(delete);
  }
  
  public ImageButton createEditButton(Context ctx) {
    return createActionButton(ctx, R.id.edit_action_btn, R.drawable.ic_action_edit);
  }

  /**
   * The layout must contain a frag_btn_container view group. The container is returned so the
   * caller can look up save, cancel and delete by id. Delete is left visible here; setupEdit hides
   * it when adding a new entry.
   */
  public ViewGroup createEditActions(View layout) {
    ViewGroup container = (ViewGroup)layout.findViewById(R.id.frag_btn_container);
    Context ctx = container.getContext();

    ImageButton save = createActionButton(ctx, R.id.save_action_btn,
        R.drawable.ic_action_save);
    container.addView(save);

    ImageButton cancel = createCancelButton(ctx);
    container.addView(cancel);
    
    ImageButton delete = createDeleteButton(ctx);
    container.addView(delete);
    
    return container;
  }

  public ImageButton createCancelButton(Context ctx) {
    return createActionButton(ctx, R.id.cancel_action_btn, R.drawable.ic_action_cancel);
  }
  
  public ImageButton createDeleteButton(Context ctx) {
    return createActionButton(ctx, R.id.delete_action_btn, R.drawable.ic_action_discard);
  }
  
  /**
   * Each button made by this class passes through here. The id set here is what later findViewById
   * lookups rely on.
   */
  public ImageButton createActionButton(Context ctx, int btnId, int resId) {
    ImageButton btn = new VaultActionButton(ctx);
    btn.setId(btnId);
    btn.setImageResource(resId);
    return btn;
  }

  /**
   * Drawer toggle that invalidates the options menu each time the drawer finishes opening or
   * closing, so the menu can be rebuilt for the new drawer state.
   */
  public static class Toggle extends ActionBarDrawerToggle {

    protected Activity mActivity;

    public Toggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes,
      int closeDrawerContentDescRes) {
      super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
      mActivity = activity;
    }

    @Override
    public void onDrawerClosed(View view) {
      super.onDrawerClosed(view);
      mActivity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
      super.onDrawerOpened(drawerView);
      mActivity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
    }
  };

  public void setup(ActionBar actionBar) {
    setup(actionBar, true);
  }

  /**
   * With allowDrawer false only the logo is shown, without the home/up affordance that the drawer
   * toggle uses.
   */
  public void setup(ActionBar actionBar, boolean allowDrawer) {
    actionBar.setLogo(R.drawable.logo);
    actionBar.setDisplayUseLogoEnabled(true);
    
    if (allowDrawer) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
  }

  /**
   * Registers the toggle as the drawer listener and always enables the home button through
   * setup(actionBar). The drawer layout must contain a ListView with id left_drawer.
   */
  public Toggle setupDrawer(final ActionBarActivity activity,
      final DrawerLayout drawerLayout,
      final boolean loggedIn) {

    Toggle drawerToggle = new Toggle(activity, drawerLayout, R.drawable.ic_drawer,
        R.string.open, 
        R.string.closed);
    drawerLayout.setDrawerListener(drawerToggle);
    drawerToggle.setDrawerIndicatorEnabled(true);

    ActionBar actionBar = activity.getSupportActionBar();
    setup(actionBar);

    final ListView items = (ListView)drawerLayout.findViewById(R.id.left_drawer);
    String[] menu = activity.getResources().getStringArray(R.array.drawer_items);
    List<String> options = new ArrayList<String>();
    // Logged in, two items are prepended (lock, logout); logged out, one item (create account).
    // The drawer_items array follows either way.
    if (loggedIn) {
      options.add(activity.getString(R.string.lockBtn));
      options.add(activity.getString(R.string.logoutBtn));
    } else {
      options.add(activity.getString(R.string.createAccountBtn));
    }
    options.addAll(Arrays.asList(menu));
    ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(activity,
        R.layout.drawer_item,
        options.toArray(new String[0]));
    items.setAdapter(menuAdapter);
    items.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifting by the lock item makes the array's items land on the same cases in both states.
        // Logged in: position 0 (lock) gives -1, position 1 (logout) gives 0, and position 2 gives
        // 1. Logged out: position 0 (create account) gives 0, and position 1 gives 1. Cases 1 to 5
        // therefore assume the array lists privacy, support, feedback, terms and alert in that
        // order.
        int lockItems = loggedIn ? 1 : 0;
        int adjustedPosition = position - lockItems;
        // Adding the 1 for the lock item bumps the other items up that number of positions.

        TrackingStrategy trackingStrat = new TrackingStrategy(activity.getApplication());
        switch (adjustedPosition) {
          case -1: // lock
            trackingStrat.trackEvent("Button", "Clicked", "Lock", -1L);
            Navigate.requestPasscode(activity);
            break;
          case 0: // Login OR register
            if (loggedIn) {
              trackingStrat.trackEvent("Button", "Clicked", "Log Off", -1L);
              Navigate.logout(activity);
            } else {
              trackingStrat.trackPage("/Register");
              UriHelper.openUri(activity,
                  UriHelper.getFullPath(R.string.registerUrlSuffix, activity));
            }
            break;
          case 1: // Privacy
            trackingStrat.trackPage("/Settings/Privacy");
            String policyUrl = activity.getString(R.string.privacyPolicyUrl);
            UriHelper.openUri(activity, policyUrl);
            break;
          case 2: // Support
            trackingStrat.trackPage("/Settings/Support");
            String url = UriHelper.getFullPath(R.string.supportUrlSuffix, activity);
            UriHelper.openUri(activity, url);
            break;
            
          case 3: // Send Feedback
            trackingStrat.trackPage("/Settings/Feedback");
            UriHelper.openUri(activity, 
                activity.getString(R.string.feedbackUrl));
            break;
            
          case 4: // Terms and Conditions
            trackingStrat.trackPage("/Settings/Terms");
            Navigate.toTerms(activity);
            break;

          case 5: // Alert
            trackingStrat.trackPage("/ServiceAlert");
            Navigate.toServiceAlert(activity);
            break;

        }
        // The drawer closes after every click, including positions that match no case.
        drawerLayout.closeDrawer(items);
      }
    });

    return drawerToggle;
  }

  /**
   * Passes loggedIn as true, so this drawer always shows the lock and logout items.
   */
  public Toggle setupDrawerWithTabs(ActionBarActivity activity, final DrawerLayout drawerLayout) {
    ActionBar actionBar = activity.getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);

    LayoutInflater inflater = (LayoutInflater) activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.action_tabs, null);
    actionBar.setCustomView(v);
    actionBar.setDisplayShowCustomEnabled(true);

    return setupDrawer(activity, drawerLayout, true);
  }

}
