/*
 * Asks for the stored user's password on a portrait-only screen and checks it with the API. create
 * masks the password field, shows the keyboard and fills in the username from the shared
 * VaultModel. A tap on the login button runs authenticate. On success it stores the passcode,
 * terms status and new token in the model, then either asks the user to accept changed terms or
 * opens the service alert and finishes. Back goes to the top screen, and the menu callbacks always
 * report no menu.
 */
package com.ralrono;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.datasource.VaultModel;
import com.ralrono.datasource.VaultUser;
import com.ralrono.framework.Constants;
import com.ralrono.framework.VaultScreenReceiver;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.SecurityStrategy;
import com.ralrono.strategy.TrackingStrategy;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.Navigate;

import javax.inject.Inject;

import org.androidtransfuse.annotations.Activity;
import org.androidtransfuse.annotations.ConfigChanges;
import org.androidtransfuse.annotations.Layout;
import org.androidtransfuse.annotations.OnBackPressed;
import org.androidtransfuse.annotations.OnConfigurationChanged;
import org.androidtransfuse.annotations.OnCreate;
import org.androidtransfuse.annotations.OnRestoreInstanceState;
import org.androidtransfuse.annotations.RegisterListener;
import org.androidtransfuse.annotations.Resource;
import org.androidtransfuse.annotations.ScreenOrientation;
import org.androidtransfuse.listeners.ActivityMenuComponent;

import retrofit.RetrofitError;

/**
 * Orientation changes are declared as handled, so the activity is not rebuilt on rotation and
 * configChanged is the hook that runs instead.
 */
@Layout(R.layout.passcode_screen)
@Activity(label="@string/loginBtn", 
          type=android.support.v7.app.ActionBarActivity.class,
          excludeFromRecents = true,
          configChanges = ConfigChanges.ORIENTATION,
          screenOrientation = ScreenOrientation.PORTRAIT)
@RegisterListener
public class EnterPasscode implements ActivityMenuComponent, Constants {
   
   @Inject
   protected API mAPI;
 
   @Inject
   protected ActionBarActivity mActivity;
   
   @Inject                                                        
   protected ActionStrategy mActionStrategy;
   
   @Inject
   protected Application mApp;
 
   @Inject
   @Resource(R.string.device_name)
   protected String mDeviceName;
   
   @Inject
   @org.androidtransfuse.annotations.View(R.id.loginBtn)
   protected Button mLoginBtn;

   /**
    * Created in create, so it is null until that callback has run; error empties it along with the
    * text field.
    */
   private StringBuilder mLocalPasscode;
   
   @Inject
   protected VaultModel mModel;
   
   @Inject
   @org.androidtransfuse.annotations.View(R.id.starTextView)
   protected EditText mPasswordTextView;
   
   @Inject
   protected SecurityStrategy mSecStrat;
   
   /**
    * This screen has no drawer, so the toggle stays null and the drawer callbacks do nothing.
    */
   private ActionStrategy.Toggle mDrawerToggle;
   
   /**
    * Empty input shows missingInfoErr and sends nothing. Otherwise the model's token is set to
    * null before the request and is replaced only by the token the server returns, so no token is
    * left after a failed attempt.
    */
   protected void authenticate() {
      String password = mPasswordTextView.getText().toString();
      if (0 == password.length()) {
         ErrorHelper.show(R.string.missingInfoErr, mActivity);
      } else {
         final VaultUser user = new VaultUser();
         user.setUsername(mModel.getUsername());
         user.setPassword(password);
         mModel.setToken(null);
         mAPI.authenticate(user, new VaultCallback<VaultUser>(mActivity) {
            @Override
            public void success(VaultUser vaultUser) {
               // The typed password is kept in the model only after the server has accepted it.
               mModel.setPasscode(user.getPassword());
               mModel.setTermsOfServiceCurrent(vaultUser
                     .getIsTermsOfServiceCurrent());
               mModel.setToken(vaultUser.getToken());
               mModel.setShouldDisplayServiceUpdate(true);
               VaultScreenReceiver.reset(); 
               // The terms flag was set from the server's reply two lines above, so this branch
               // follows that reply.
               if (!mModel.isTermsOfServiceCurrent()) {
                  Log.i("EnterPasscode", "requesting terms");
                  promptTerms();
               } else {
                  Navigate.toServiceAlert(mActivity);
                  // finish is skipped if the activity is already finishing.
                  if (!mActivity.isFinishing())
                     mActivity.finish();
               }
            }

            @Override
            public Throwable error(Throwable error) {
               // Every failure empties the field and the local buffer, so the user must type the
               // password again.
               mLocalPasscode.setLength(0);
               mPasswordTextView.setText("");
               if (error instanceof RetrofitError) {
                  RetrofitError rfError = (RetrofitError) error;
                  // Only an HTTP reply with status 400 counts as a wrong password: it shows
                  // loginErr and returns null. Network failures, other statuses and errors that
                  // are not RetrofitErrors are returned unchanged.
                  if ((RetrofitError.Kind.HTTP == rfError.getKind())
                        && (rfError.getResponse().getStatus() == 400)) {
                     ErrorHelper.show(R.string.errorTitle,
                           R.string.loginErr, R.string.okBtn, mActivity);
                     error = null;
                  }
               }
               return error;
            }
         });
      }
   }
   
   /**
    * Attached to the login button; each tap starts a new authenticate call, even if an earlier one
    * has not answered yet.
    */
   @RegisterListener(R.id.loginBtn)
   protected View.OnClickListener mLoginListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         authenticate();
      }
   };
   
   @OnCreate
   public void create(Bundle savedInstanceState) {
      // Screenshots are blocked before anything else on the screen is set up.
      mSecStrat.preventScreenshots(mActivity);
      // Must exist before any login can fail, because error clears it.
      mLocalPasscode = new StringBuilder();
      mPasswordTextView.setTypeface( Typeface.DEFAULT );
      mPasswordTextView.setTransformationMethod( new PasswordTransformationMethod() );
      mPasswordTextView.requestFocus();
      // The keyboard opens at once, with focus already on the password field.
      mActivity.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      TextView usernameTextView = (TextView) mActivity
            .findViewById(R.id.usernameTextView);
      usernameTextView.setText(mModel.getUsername());
      mModel.doneStartingUp();

      TrackingStrategy tracking = new TrackingStrategy(mApp);
      tracking.trackPage("/Login");
   }

   /**
    * OK sets the model's promptTerms flag and opens ViewTerms. Cancel logs out. In both cases the
    * dialog is dismissed and this activity finishes.
    */
   protected void promptTerms() {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
      DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
               mModel.setPromptTerms(true);
               Navigate.openTransfuseActivity(mActivity, ViewTerms.class, false);
            } else {
               Navigate.logout(mActivity);
            }
            dialog.dismiss();
            if (!mActivity.isFinishing())
               mActivity.finish();
         }
      };
      
      dialogBuilder
            .setTitle(R.string.termsDialog)
            .setMessage(R.string.termsHaveChangedPrompt)
            .setPositiveButton(R.string.okBtn, dialogOnClickListener)
            .setNegativeButton(R.string.cancelBtn, dialogOnClickListener)
            .show();
   }
   
   /**
    * Runs after the default back handling in EnterPasscodeActivity and sends the user to the top
    * screen.
    */
   @OnBackPressed
   public void backPressed() {
      Navigate.toTop(mActivity);
   }
   
   @OnConfigurationChanged
   public void configChanged(final Configuration newConfig) {
      if (mDrawerToggle != null)
         mDrawerToggle.onConfigurationChanged(newConfig);
   }
   
   @OnRestoreInstanceState
   public void syncDrawer() {
      if (mDrawerToggle != null)
         mDrawerToggle.syncState();
   }
   
   // menu item callbacks
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item);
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
}
