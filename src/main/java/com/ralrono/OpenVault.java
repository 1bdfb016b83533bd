/*
 * Drives the login screen: Transfuse injects the views, the activity, the application and three
 * shared services, then create, start and resume run in Android lifecycle order. create wires the
 * save-username checkbox and its label and points the API at the build's base address. start
 * blocks screenshots and, on a start-up with a locked icon, wipes the passcode and then either
 * forgets the user or reuses it. resume refills or clears the username field and shows the app
 * version. The login button stores the trimmed username and asks for a passcode, while two link
 * buttons record a tracking page and open a web address.
 */
package com.ralrono;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.Constants;
import com.ralrono.rest.API;
import com.ralrono.strategy.SecurityStrategy;
import com.ralrono.strategy.TrackingStrategy;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.Navigate;
import com.ralrono.util.UriHelper;
import com.ralrono.util.VaultHelper;

import javax.inject.Inject;

import org.androidtransfuse.annotations.Activity;
import org.androidtransfuse.annotations.ConfigChanges;
import org.androidtransfuse.annotations.Intent;
import org.androidtransfuse.annotations.IntentFilter;
import org.androidtransfuse.annotations.IntentType;
import org.androidtransfuse.annotations.LaunchMode;
import org.androidtransfuse.annotations.Layout;
import org.androidtransfuse.annotations.OnCreate;
import org.androidtransfuse.annotations.OnDestroy;
import org.androidtransfuse.annotations.OnResume;
import org.androidtransfuse.annotations.OnStart;
import org.androidtransfuse.annotations.RegisterListener;
import org.androidtransfuse.annotations.ScreenOrientation;

/**
 * The MAIN/LAUNCHER filter with singleTask launch mode makes this the entry screen, and because
 * orientation is listed in configChanges and the screen is locked to portrait, a rotation is
 * handled without recreating the activity.
 */
@Activity(launchMode = LaunchMode.SINGLE_TASK,
        alwaysRetainTaskState = true,
        configChanges = ConfigChanges.ORIENTATION,
        label = "@string/app_name",
        screenOrientation = ScreenOrientation.PORTRAIT
)
@IntentFilter({
        @Intent(name = "android.intent.action.MAIN",     type = IntentType.ACTION),
        @Intent(name = "android.intent.category.LAUNCHER", type = IntentType.CATEGORY)
})
@Layout(R.layout.login_screen)
public class OpenVault implements Constants {


    @Inject
    @org.androidtransfuse.annotations.View(R.id.saveUsernameBtn)
    protected CheckBox mSaveUsernameBtn;

    @Inject
    @org.androidtransfuse.annotations.View(R.id.usernameEditText)
    protected EditText mUsernameEditText;

    @Inject
    @org.androidtransfuse.annotations.View(R.id.forgotUsernamePasscodeBtn)
    protected TextView mForgotBtn;

    @Inject
    @org.androidtransfuse.annotations.View(R.id.newVaultBtn)
    protected Button mNewVaultBtn;

    @Inject
    @org.androidtransfuse.annotations.View(R.id.loginBtn)
    protected Button mLoginBtn;

    @Inject
    @org.androidtransfuse.annotations.View(R.id.loginVersion)
    protected TextView mVersionNumber;

    // The hosting activity, used for dialogs, navigation, view lookups and package info.
    @Inject
    protected android.app.Activity mActivity;

    @Inject
    protected Application mApp;

    @Inject
    protected VaultModel mModel;

    @Inject
    protected SecurityStrategy mSecStrat;

    @Inject
    protected API mAPI;

    @OnStart
    public void start()
    {
        // This runs on every start, before any model checks.
        mSecStrat.preventScreenshots(mActivity);

        // The username is loaded before the start-up checks below, which may wipe it again.
        mModel.initUsername();

        //if we are starting up we may have some additional work...
        if (mModel.isStartingUp() && mModel.iconIsLocked()) {
            // A start-up with a locked icon always discards the stored passcode; the user is then
            // kept only if save-username is on, and in that case the passcode screen opens at
            // once.
            mModel.wipePasscode();

            if(!mModel.shouldSaveUsername()) {
                mModel.wipeUser();
                clearUsername();
            }else {
                // Unlike the login button's path, no request code is passed here.
                Navigate.requestPasscode(mActivity);
            }
        }
    }

    @OnCreate
    public void create(Bundle savedInstanceState){
        // Setup the save username
        mSaveUsernameBtn.setChecked(mModel.shouldSaveUsername());
        // The same listener goes on the checkbox and on its label, so a tap on either changes the
        // setting.
        mSaveUsernameBtn.setOnClickListener(mSaveUsernameListener);
        mActivity.findViewById(R.id.saveUsernameLbl).setOnClickListener(mSaveUsernameListener);

        //plain text input without suggestions
        mUsernameEditText.setInputType(USERNAME_INPUT_TYPE);

        // The base address is set on every create, and start runs only after this.
        mAPI.init(BuildConfig._API_BASE);
    }

    @OnResume
    public void resume()
    {
        // This check runs on each resume, so turning save-username off and then returning to this
        // screen wipes the stored user.
        if(mModel.shouldSaveUsername()) {
            mUsernameEditText.setText(mModel.getUsername());
        }else {
            mModel.wipeUser();
            mUsernameEditText.setText("");
        }

        //Set the version number text in the loginVersion text field
        try {
            // versionName can be null, so the guard adds "v " only when it has visible text; for
            // example "1.2" becomes "v 1.2", while a null or blank value is passed to setText
            // unchanged.
            String thisVersion = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0).versionName;
            if(thisVersion != null && !thisVersion.trim().isEmpty()){
                thisVersion = "v " + thisVersion;
            }
            mVersionNumber.setText(thisVersion);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("Open Vault","Error setting version name/number", ex);
        }
    }

    @OnDestroy
    public void destroy(){
    }

    protected View.OnClickListener mSaveUsernameListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap on the checkbox has already toggled it before this listener runs, but a tap on
            // the label has not, so only the label path toggles it here; after either path the
            // checked state is saved to the model.
            if(!v.equals(mSaveUsernameBtn)) {
                mSaveUsernameBtn.toggle();
            }

            boolean isChecked = mSaveUsernameBtn.isChecked();
            mModel.setSaveUsername(isChecked);
        }

    };


    @RegisterListener(R.id.loginBtn)
    protected View.OnClickListener mLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Editable userControl = mUsernameEditText.getText();

            // Null or blank input shows an error dialog and returns before the model is touched.
            if(userControl == null || VaultHelper.isBlank(userControl.toString())){
                ErrorHelper.show(R.string.noUsernameTitle,R.string.noUsernameErr, R.string.okBtn, mActivity);
                return;
            }

            // The old passcode is wiped before the name is stored trimmed, so "  user1 " is saved
            // as "user1".
            mModel.wipePasscode();
            mModel.setUsername(userControl.toString().trim());

            // The request code comes from Constants.
            Navigate.requestPasscode(mActivity, INIT_PASSCODE_REQUEST);
        }
    };


    @RegisterListener(R.id.forgotUsernamePasscodeBtn)
    protected View.OnClickListener mForgotListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A new TrackingStrategy is built from the application object on each click.
            new TrackingStrategy(mApp).trackPage("/Forgot");
            // The address is made from a string-resource suffix by UriHelper.getFullPath and then
            // opened.
            UriHelper.openUri(mActivity, UriHelper.getFullPath(R.string.forgotUrlSuffix, mActivity));
        }
    };

    @RegisterListener(R.id.newVaultBtn)
    protected View.OnClickListener mNewVaultListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new TrackingStrategy(mApp).trackPage("/Register");
            UriHelper.openUri(mActivity, UriHelper.getFullPath(R.string.registerUrlSuffix, mActivity));
        }
    };

    // This is called only from start, when the username should not be kept.
    private void clearUsername()
    {
        mUsernameEditText.setText("");
    }

}
