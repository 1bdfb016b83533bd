/*
 * Shows a service message page in a WebView, inside an action-bar screen with a navigation drawer.
 * create blocks screenshots, loads the message from the vault base address with JavaScript on,
 * keeps both buttons disabled until the page finishes loading, sets up the drawer toggle and marks
 * start-up as done in the model. OK leads to the main screen and Learn More to its own screen,
 * while back closes an open drawer or else goes to the top. The menu callbacks build no options
 * menu and pass item selections to the drawer toggle, which the configuration and restore
 * callbacks also keep in sync.
 */
package com.ralrono;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.Constants;
import com.ralrono.rest.API;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.SecurityStrategy;
import com.ralrono.strategy.TrackingStrategy;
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

/**
 * The type setting makes the host an ActionBarActivity, which matches the injected mActivity, and
 * excludeFromRecents keeps this screen out of the recent-apps list.
 */
@Activity(configChanges = ConfigChanges.ORIENTATION,
          screenOrientation = ScreenOrientation.PORTRAIT,
          label = "@string/loginBtn",
          excludeFromRecents = true,
          type = ActionBarActivity.class
)
@Layout(R.layout.activity_service_alert)
@RegisterListener
public class ServiceAlert implements ActivityMenuComponent, Constants {


    @Inject
    protected ActionBarActivity mActivity;

    @Inject
    protected Application mApp;


    @Inject
    @Resource(R.string.device_name)
    protected String mDeviceName;


    @Inject
    @org.androidtransfuse.annotations.View(R.id.drawer_layout)
    protected DrawerLayout mDrawerLayout;

    @Inject
    @org.androidtransfuse.annotations.View(R.id.okButton)
    protected Button mOkButton;

    @Inject
    @org.androidtransfuse.annotations.View(R.id.learnMoreButton)
    protected Button mLearnMoreButton;

    @Inject
    @org.androidtransfuse.annotations.View(R.id.webView)
    protected WebView webView;

    @RegisterListener(R.id.okButton)
    protected View.OnClickListener mOkButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigate.toMain(mActivity);
        }
    };

    @RegisterListener(R.id.learnMoreButton)
    protected View.OnClickListener mLearnMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigate.toLearnMore(mActivity);
        }
    };


    @Inject
    protected VaultModel mModel;

    @Inject
    protected SecurityStrategy mSecStrat;

    @Inject
    protected API mAPI;

    @Inject
    protected ActionStrategy mActionStrategy;

    /**
     * Created in create and then used by the configuration, restore and menu callbacks, so none of
     * those may run before create.
     */
    private ActionStrategy.Toggle mDrawerToggle;

    @OnCreate
    public void create(Bundle args){

        mSecStrat.preventScreenshots(mActivity);
        webView.loadUrl(BuildConfig._VAULT_BASE + "/ImportantMessage");
        webView.getSettings().setJavaScriptEnabled(true);
        // When the message page finishes loading, both buttons get their normal colours back and
        // are enabled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // enable buttons once the message page has loaded
                mLearnMoreButton.setBackgroundResource(R.color.create_btn);
                mOkButton.setBackgroundResource(R.color.login_btn);
                mLearnMoreButton.setEnabled(true);
                mOkButton.setEnabled(true);
            }
        });

        // The drawer is set up according to whether the model reports a logged-in user.
        mDrawerToggle = mActionStrategy.setupDrawer(mActivity, mDrawerLayout, mModel.isLoggedIn());
        // Reaching this screen ends the model's start-up phase, which OpenVault.start checks
        // through isStartingUp.
        mModel.doneStartingUp();

        // disable buttons until the new message page is loaded.
        mLearnMoreButton.setBackgroundResource(R.color.common_signin_btn_light_text_disabled);
        mOkButton.setBackgroundResource(R.color.common_signin_btn_light_text_disabled);
        mLearnMoreButton.setEnabled(false);
        mOkButton.setEnabled(false);

        new TrackingStrategy(mApp).trackPage("/ServiceUpdateAlert");
    }


    @OnBackPressed
    public void backPressed(){
        //check to see if the nav drawer is open
        View drawer = mDrawerLayout.findViewById(R.id.left_drawer);
        // The left_drawer view is found inside the DrawerLayout, and its open state decides
        // between closing the drawers and going to the top.
        if (mDrawerLayout.isDrawerOpen(drawer)) {
            mDrawerLayout.closeDrawers();
        } else {
            Navigate.toTop(mActivity);
        }
    }

    @OnConfigurationChanged
    public void configChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @OnRestoreInstanceState
    public void syncDrawer()
    {
        mDrawerToggle.syncState();
    }

    /**
     * Returning false from both menu-building callbacks leaves this screen without an options
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle nav drawer item clicks
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }
}
