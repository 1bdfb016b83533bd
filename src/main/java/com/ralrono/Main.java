/*
 * Main list screen behind the passcode. create sets up the drawer and the root VaultListFragment.
 * On pause the screen hides its content and finishes, unless a file is being picked and the screen
 * stayed on. On resume it asks for the passcode when the screen went off or no one is logged in. A
 * static delegate passes a picked file to whoever asked for it: setFileChooserDelegate marks a
 * pick as under way, result hands the chosen file to the delegate, and notifyScreenLocked ends the
 * pick. The back key closes the drawer, pops a fragment, or finishes at the bottom of the back
 * stack.
 */
package com.ralrono;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.Constants;
import com.ralrono.framework.CursorLoaderDelegate;
import com.ralrono.framework.FileChooserDelegate;
import com.ralrono.framework.VaultListFragment;
import com.ralrono.framework.VaultScreenReceiver;
import com.ralrono.rest.API;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.SecurityStrategy;
import com.ralrono.util.FileHelper;
import com.ralrono.util.Navigate;

import io.fabric.sdk.android.Fabric;

import javax.inject.Inject;

import org.androidtransfuse.annotations.Activity;
import org.androidtransfuse.annotations.ConfigChanges;
import org.androidtransfuse.annotations.LaunchMode;
import org.androidtransfuse.annotations.Layout;
import org.androidtransfuse.annotations.OnActivityResult;
import org.androidtransfuse.annotations.OnConfigurationChanged;
import org.androidtransfuse.annotations.OnCreate;
import org.androidtransfuse.annotations.OnDestroy;
import org.androidtransfuse.annotations.OnPause;
import org.androidtransfuse.annotations.OnRestoreInstanceState;
import org.androidtransfuse.annotations.OnResume;
import org.androidtransfuse.annotations.RegisterListener;
import org.androidtransfuse.annotations.Resource;
import org.androidtransfuse.annotations.ScreenOrientation;
import org.androidtransfuse.annotations.View;
import org.androidtransfuse.listeners.ActivityMenuComponent;
import org.androidtransfuse.listeners.ActivityOnKeyDownListener;

@Layout(R.layout.activity_main)
@Activity(label="@string/app_name", 
          type=ActionBarActivity.class,
          configChanges=ConfigChanges.ORIENTATION,
          excludeFromRecents = true,
          screenOrientation = ScreenOrientation.PORTRAIT,
          launchMode=LaunchMode.SINGLE_TOP)
@RegisterListener
public class Main 
      implements Constants, ActivityOnKeyDownListener, ActivityMenuComponent {
   /**
    * Set by setFileChooserDelegate with a delegate and cleared by a successful pick, a null
    * delegate or a screen lock. While it is true and the screen stayed on, pause leaves the
    * activity running.
    */
   private static boolean sSelectingFile = false;
   /**
    * Static, so it outlives any one Main instance; only setFileChooserDelegate replaces or clears
    * it.
    */
   private static FileChooserDelegate sFileDelegate = null;
   
   @Inject
   protected API mAPI;
   @Inject
   protected ActionStrategy mActionStrat;
   @Inject
   protected ActionBarActivity mActivity;
   
   @Inject
   @View(R.id.drawer_layout)
   protected DrawerLayout mDrawerLayout;
   /**
    * Set in create. configChanged, syncDrawer and onOptionsItemSelected use it without a null
    * check, so they rely on create having run.
    */
   private ActionStrategy.Toggle mDrawerToggle;
   @Inject
   protected VaultModel mModel;
   @Inject
   protected SecurityStrategy mSecStrat;
   @Inject
   @Resource(R.string.root_fragment_tag)
   protected String rootFragTag;
   
   /**
    * Set only when back leaves the bottom of the back stack; the pause that follows then skips
    * destroyingHomeScreen.
    */
   private boolean mExitFromBack = false;
   
   /**
    * fragments and activities that consume a file can register a
    * FileChooserDelegate, which receives the selected file as a callback
    */
   
   public static boolean hasFileChooserDelegate() {
      return (sFileDelegate != null);
   }
   
   public static void setFileChooserDelegate(FileChooserDelegate delegate) {
      sSelectingFile = (delegate != null);
      sFileDelegate = delegate;
   }
   
   /**
    * Does nothing when no delegate is set, and it leaves sSelectingFile unchanged.
    */
   public static void fileSelected(VaultEntryFile fileEntry) {
      if (sFileDelegate != null) {
         sFileDelegate.fileSelected(fileEntry);
      }
   }
   
   /**
    * After this, the next pause finishes the activity even if a file pick had been under way.
    */
   public static void notifyScreenLocked() {
      sSelectingFile = false; // no longer selecting with screen off
   }
   
   @OnCreate
   public void create(final Bundle savedInstanceState) {
      // This instance is handed to VaultScreenReceiver before any other setup.
      VaultScreenReceiver.setMain(this);

      mSecStrat.onCreate(mActivity);

      // The drawer toggle is built before setupList, because later callbacks depend on it.
      mDrawerToggle = mActionStrat.setupDrawerWithTabs(mActivity, mDrawerLayout);
      /* Initialize Crashlytics */
      Fabric.with(mActivity, new Crashlytics());

      setupList();
   }
   
   /**
    * Reuses the fragment already attached under rootFragTag instead of creating one, so the layout
    * must provide it. The fragment gets this activity and the model's default tab as its item
    * type.
    */
   private void setupList() {
      // use defaults to choose correct main list fragment to display
      int itemType = mModel.getDefaultTab();

      FragmentManager fragMgr = mActivity.getFragmentManager();
      VaultListFragment listFrag = (VaultListFragment) fragMgr
            .findFragmentByTag(rootFragTag);
      listFrag.setActivity(mActivity);
      listFrag.setItemType(itemType);
   }
   
   @OnActivityResult
   public void result(int requestCode, int resultCode,
         final Intent data) {
      // REQUEST_PICK_IMAGE is the file picker. A cancelled result, or one with no delegate, is
      // ignored.
      if (requestCode == REQUEST_PICK_IMAGE) { // selecting file
         if ((resultCode == android.app.Activity.RESULT_OK)
               && (sFileDelegate != null)) {
            // The pick is over, so the next pause may finish the activity again.
            sSelectingFile = false;

            // A successful result is expected to carry data with a URI whose scheme is set; both
            // are used without checks.
            Uri uri = data.getData();
            final String scheme = uri.getScheme();
            // file URIs become an entry synchronously. Any other scheme loads asynchronously
            // through CONTENT_LOADER, and restartLoader replaces any earlier load for that id.
            if (scheme.equals("file")) {

               VaultEntryFile entry = FileHelper.entryFromFile(uri);
               Log.d("Main", "entry from file: " + entry);
               sFileDelegate.fileSelected(entry);
            } else {
               // async load entry                            
               Log.d("Main", "entry from data=" + uri);
               LoaderManager loaderMgr = mActivity.getLoaderManager();
               loaderMgr.restartLoader(CONTENT_LOADER, null, new CursorLoaderDelegate(mActivity, uri));
            }
         }
      }
   }
   
   @OnResume
   public void resume() {
      // If the screen went off, or the user is not logged in, the passcode screen opens with
      // PROTECTED_PASSCODE_REQUEST and this activity finishes.
      if (!VaultScreenReceiver.wasScreenOn()
            || !mModel.isLoggedIn()) {
         // The receiver state is reset before the passcode screen is requested, the same step
         // authenticate takes after a successful login.
         VaultScreenReceiver.reset();
         Navigate.requestPasscode(mActivity, PROTECTED_PASSCODE_REQUEST);
         mActivity.finish();
      }
   }
   
   @OnPause
   public void pause() {
      // Skipped while a file is being picked, unless the screen went off. Otherwise content is
      // hidden and the activity finishes, so coming back requires the passcode.
      if (!sSelectingFile || !VaultScreenReceiver.wasScreenOn()) {
         // An exit by the back key keeps the model's home screen state; every other finishing
         // pause calls destroyingHomeScreen.
         if (!mExitFromBack) {
            mModel.destroyingHomeScreen();
         }
         
         android.view.View target = mDrawerLayout.findViewById(R.id.content_frame);
         target.setVisibility(android.view.View.INVISIBLE);
         
         if (!mActivity.isFinishing()) {
            mActivity.finish();
         }
      }
   }
   
   @OnDestroy
   public void destroy() {
      // Pairs with the onCreate call on the security strategy in create.
      mSecStrat.onDestroy(mActivity);
   }
   
   @OnConfigurationChanged
   public void configChanged(final Configuration newConfig) {
      Log.i("Main", "configChanged");
      // Rotation does not rebuild the activity, so the toggle is updated, the list screen is shown
      // again and the root fragment is reset to the model's default tab.
      mDrawerToggle.onConfigurationChanged(newConfig);
      Navigate.toList(mActivity);
      setupList();
   }
   
   @OnRestoreInstanceState
   public void syncDrawer() {
      mDrawerToggle.syncState();
   }
   
   // menu item callbacks
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return mDrawerToggle.onOptionsItemSelected(item);
   }
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return false;
   }
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return false;
   }
   @Override
   public boolean onMenuOpened(int featureId, Menu menu) {
      return false;
   }
   @Override
   public void onOptionsMenuClosed(Menu menu) {
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back closes an open left drawer and consumes the key. Otherwise it pops one fragment, or
      // with an empty back stack marks a back exit and finishes. Both of those paths return false,
      // so the key is not reported as consumed.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         android.view.View drawer = mDrawerLayout.findViewById(R.id.left_drawer);
         if (mDrawerLayout.isDrawerOpen(drawer)) {
            mDrawerLayout.closeDrawers();
            return true;
         } else {
            FragmentManager fragMgr = mActivity.getFragmentManager();
            if (fragMgr.getBackStackEntryCount() == 0) {
               mExitFromBack = true;
               mActivity.finish();
            } else {
               fragMgr.popBackStack();
            }
         }
      }
      return false;
   }
}
