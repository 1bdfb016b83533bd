/*
 * Hosts the service alert screen by building a ServiceAlert and giving it views, a device name
 * string and shared services looked up from the scopes. It then passes its lifecycle, menu, back
 * and configuration callbacks on to that object. All fields are assigned and both click listeners
 * registered before create(bundle) runs, so ServiceAlert sees a fully wired state from its first
 * call. Every callback after onCreate goes through serviceAlert, so they all rely on onCreate
 * having run first.
 */
package com.ralrono;

import android.app.Application;
import android.app.Application$$UnscopedProvider$$0;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ralrono.datasource.VaultModel;
import com.ralrono.datasource.VaultModel$$UnscopedProvider$$0;
import com.ralrono.rest.API;
import com.ralrono.rest.API$$UnscopedProvider$$0;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.ActionStrategy$$UnscopedProvider$$0;
import com.ralrono.strategy.SecurityStrategy;
import com.ralrono.strategy.SecurityStrategy$$UnscopedProvider$$0;

import javax.inject.Singleton;

import org.androidtransfuse.Transfuse$$ScopesUtil;
import org.androidtransfuse.scope.ApplicationScope;
import org.androidtransfuse.scope.Scope;
import org.androidtransfuse.scope.ScopeKey;
import org.androidtransfuse.scope.Scopes;

public class ServiceAlertActivity extends ActionBarActivity {
    /**
     * Set only in onCreate; each overridden callback below calls through it without a null check.
     */
    private ServiceAlert serviceAlert;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //Inflate the View associated with this Activity
        setContentView(R.layout.activity_service_alert);
        // The same Scopes instance serves every activity, so Singleton-scoped objects resolved
        // here are the ones ViewTermsActivity gets for the same keys.
        Scopes scopes = Transfuse$$ScopesUtil.getInstance();

        //Look up the views
        WebView webView = (WebView) findViewById(R.id.webView);
        Button learnMoreButton = (Button) findViewById(R.id.learnMoreButton);
        Button okButton = (Button) findViewById(R.id.okButton);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //Resolve the scoped dependencies
        Application$$UnscopedProvider$$0 applicationProvider = new Application$$UnscopedProvider$$0(scopes);
        // Application-scoped lookup keyed by class and name; the provider is handed over to supply
        // the object when the scope has none stored for that key.
        Scope applicationScope = scopes.getScope(ApplicationScope.ApplicationScopeQualifier.class);
        Application application = applicationScope.getScopedObject(ScopeKey.get(Application.class,
                "android.app.Application"), applicationProvider);
        VaultModel$$UnscopedProvider$$0 vaultModelProvider = new VaultModel$$UnscopedProvider$$0(scopes);
        Scope singletonScope = scopes.getScope(Singleton.class);
        VaultModel vaultModel = singletonScope.getScopedObject(ScopeKey.get(VaultModel.class,
                "com.ralrono.datasource.VaultModel"), vaultModelProvider);
        SecurityStrategy$$UnscopedProvider$$0 securityStrategyProvider = new SecurityStrategy$$UnscopedProvider$$0(scopes);
        SecurityStrategy securityStrategy = singletonScope.getScopedObject(ScopeKey.get(SecurityStrategy.class,
                "com.ralrono.strategy.SecurityStrategy"), securityStrategyProvider);
        // Same key and provider as the lookup above, so mApp receives the scope's object for that
        // key rather than a separate one.
        Application app = applicationScope.getScopedObject(ScopeKey.get(Application.class,
                "android.app.Application"), applicationProvider);
        API$$UnscopedProvider$$0 apiProvider = new API$$UnscopedProvider$$0(scopes);
        API api = singletonScope.getScopedObject(ScopeKey.get(API.class, "com.ralrono.rest.API"),
                apiProvider);
        ActionStrategy$$UnscopedProvider$$0 actionStrategyProvider = new ActionStrategy$$UnscopedProvider$$0(scopes);
        ActionStrategy actionStrategy = singletonScope.getScopedObject(ScopeKey.get(ActionStrategy.class,
                "com.ralrono.strategy.ActionStrategy"), actionStrategyProvider);

        //Inject Resources to Fields
        serviceAlert = new ServiceAlert();
        serviceAlert.webView = webView;
        serviceAlert.mLearnMoreButton = learnMoreButton;
        serviceAlert.mOkButton = okButton;
        serviceAlert.mDrawerLayout = drawerLayout;
        // Read from the application's resources here, before create runs, so ServiceAlert gets a
        // plain string.
        serviceAlert.mDeviceName = application.getResources().getString(R.string.device_name);
        serviceAlert.mModel = vaultModel;
        serviceAlert.mSecStrat = securityStrategy;
        serviceAlert.mApp = app;
        serviceAlert.mAPI = api;
        serviceAlert.mActionStrategy = actionStrategy;
        serviceAlert.mActivity = this;

        //Register the click listeners
        View okButtonView = findViewById(R.id.okButton);
        // These listeners come from ServiceAlert fields and are attached before create(bundle), so
        // the buttons respond as soon as the screen is shown.
        okButtonView.setOnClickListener(serviceAlert.mOkButtonListener);
        View learnMoreButtonView = findViewById(R.id.learnMoreButton);
        learnMoreButtonView.setOnClickListener(serviceAlert.mLearnMoreButtonListener);
        // Called last because it relies on every field assigned above.
        serviceAlert.create(bundle);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        serviceAlert.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return serviceAlert.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed(){
        //Let Android back press happen, unless back only closes the open drawer
        if (!serviceAlert.mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
            super.onBackPressed();
        }

        // Runs in both branches: after the default handling when the drawer was closed, and on its
        // own when it was open. The left_drawer view is looked up again on each back press.
        serviceAlert.backPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The superclass handles the new configuration before ServiceAlert reacts to it.
        serviceAlert.configChanged(newConfig);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return serviceAlert.onMenuOpened(featureId, menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The drawer is synced only after the superclass has restored the saved view state.
        serviceAlert.syncDrawer();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The returned value decides, as in standard Android menu handling, whether the menu is
        // shown.
        return serviceAlert.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return serviceAlert.onCreateOptionsMenu(menu);
    }
}
