/*
 * Hosts an action-bar activity whose behaviour lives in a separate Main object. onCreate looks up
 * the application object and four singleton-scoped services from the shared Transfuse scopes,
 * assigns them and the drawer layout to Main's fields, and only then calls Main.create. Every
 * later lifecycle, menu, key and activity-result callback is passed straight to that same Main
 * instance, so Main must be fully wired before any of them runs.
 */
package com.ralrono;

import android.app.Application;
import android.app.Application$$UnscopedProvider$$0;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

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

public class MainActivity extends ActionBarActivity {

    /**
     * Set once in onCreate; every other callback dereferences it, so they all rely on onCreate
     * having run first.
     */
    private Main main;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the drawer lookup below, or findViewById would find
        // no drawer_layout view.
        setContentView(R.layout.activity_main);

        // resolve the scoped dependencies and wire them into Main
        Scopes scopes = Transfuse$$ScopesUtil.getInstance();
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The provider is handed to the application scope together with a key, and the scope may
        // use it to build the Application if nothing is stored under that key yet.
        Application$$UnscopedProvider$$0 applicationProvider = new Application$$UnscopedProvider$$0(scopes);
        Scope applicationScope = scopes.getScope(ApplicationScope.ApplicationScopeQualifier.class);
        Application application = applicationScope.getScopedObject(ScopeKey.get(Application.class, "android.app.Application"),
                applicationProvider);
        VaultModel$$UnscopedProvider$$0 vaultModelProvider = new VaultModel$$UnscopedProvider$$0(scopes);
        // This one Singleton scope serves VaultModel, SecurityStrategy, API and ActionStrategy, so
        // any screen that resolves the same keys from these scopes shares these instances.
        Scope singletonScope = scopes.getScope(Singleton.class);
        VaultModel vaultModel = singletonScope.getScopedObject(ScopeKey.get(VaultModel.class,
                "com.ralrono.datasource.VaultModel"), vaultModelProvider);
        SecurityStrategy$$UnscopedProvider$$0 securityStrategyProvider = new SecurityStrategy$$UnscopedProvider$$0(scopes);
        SecurityStrategy securityStrategy = singletonScope.getScopedObject(ScopeKey.get(SecurityStrategy.class,
                "com.ralrono.strategy.SecurityStrategy"), securityStrategyProvider);
        API$$UnscopedProvider$$0 apiProvider = new API$$UnscopedProvider$$0(scopes);
        API api = singletonScope.getScopedObject(ScopeKey.get(API.class, "com.ralrono.rest.API"),
                apiProvider);
        ActionStrategy$$UnscopedProvider$$0 actionStrategyProvider = new ActionStrategy$$UnscopedProvider$$0(scopes);
        ActionStrategy actionStrategy = singletonScope.getScopedObject(ScopeKey.get(ActionStrategy.class,
                "com.ralrono.strategy.ActionStrategy"), actionStrategyProvider);

        main = new Main();
        main.mDrawerLayout = drawerLayout;
        // The root fragment tag is read from the application's string resources, not from this
        // activity's.
        main.rootFragTag = application.getResources().getString(R.string.root_fragment_tag);
        main.mModel = vaultModel;
        main.mSecStrat = securityStrategy;
        main.mAPI = api;
        main.mActionStrat = actionStrategy;
        main.mActivity = this;

        // All fields are assigned before create runs, because create receives only the saved
        // state, which is null on a first launch.
        main.create(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        main.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        main.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        main.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        main.configChanged(newConfig);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The drawer is synced only after super has restored the view state.
        main.syncDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return main.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The default key handling of the activity is not called from here; whether a key,
        // including back, counts as handled depends only on Main's return value.
        return main.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        main.result(requestCode, resultCode, intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return main.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return main.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        return main.onMenuOpened(featureId, menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        main.onOptionsMenuClosed(menu);
    }

}
