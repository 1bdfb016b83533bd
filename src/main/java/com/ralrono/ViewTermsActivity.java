/*
 * Hosts the terms screen by setting its layout and resolving the model, security, API and action
 * bar services plus the Application from the scopes. It assigns them to a new ViewTerms and then
 * calls create. No views are passed in; ViewTerms finds them through mActivity, which is why the
 * content view is set before create runs.
 */
package com.ralrono;

import android.app.Application;
import android.app.Application$$UnscopedProvider$$0;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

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

public class ViewTermsActivity extends ActionBarActivity
{
    /**
     * Holds the ViewTerms for the activity's lifetime; assigned only in onCreate.
     */
    private ViewTerms viewTerms;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Set content view
        setContentView(R.layout.terms_screen);
        Scopes scopes = Transfuse$$ScopesUtil.getInstance();

        //Resolve the scoped dependencies
        VaultModel$$UnscopedProvider$$0 vaultModelProvider = new VaultModel$$UnscopedProvider$$0(scopes);
        // Looked up under the same keys as in ServiceAlertActivity, so both screens get the
        // scope's one instance per key, for example the same VaultModel.
        Scope singletonScope = scopes.getScope(Singleton.class);
        VaultModel vaultModel = singletonScope.getScopedObject(ScopeKey.get(VaultModel.class,
                "com.ralrono.datasource.VaultModel"), vaultModelProvider);
        SecurityStrategy$$UnscopedProvider$$0 securityStrategyProvider = new SecurityStrategy$$UnscopedProvider$$0(scopes);
        SecurityStrategy securityStrategy = singletonScope.getScopedObject(ScopeKey.get(SecurityStrategy.class,
                "com.ralrono.strategy.SecurityStrategy"), securityStrategyProvider);
        Application$$UnscopedProvider$$0 applicationProvider = new Application$$UnscopedProvider$$0(scopes);
        Scope applicationScope = scopes.getScope(ApplicationScope.ApplicationScopeQualifier.class);
        Application application = applicationScope.getScopedObject(ScopeKey.get(Application.class, "android.app.Application"),
                applicationProvider);
        API$$UnscopedProvider$$0 apiProvider = new API$$UnscopedProvider$$0(scopes);
        API api = singletonScope.getScopedObject(ScopeKey.get(API.class, "com.ralrono.rest.API"),
                apiProvider);
        ActionStrategy$$UnscopedProvider$$0 actionStrategyProvider = new ActionStrategy$$UnscopedProvider$$0(scopes);
        ActionStrategy actionStrategy = singletonScope.getScopedObject(ScopeKey.get(ActionStrategy.class,
                "com.ralrono.strategy.ActionStrategy"), actionStrategyProvider);

        // The fields are filled by hand before create, which uses mSecStrat, mAPI, mModel,
        // mActionStrategy and mApp at once; mTerms is left null until the terms load.
        viewTerms = new ViewTerms();
        viewTerms.mModel = vaultModel;
        viewTerms.mSecStrat = securityStrategy;
        viewTerms.mApp = application;
        viewTerms.mAPI = api;
        viewTerms.mActionStrategy = actionStrategy;
        viewTerms.mActivity = this;
        viewTerms.create(savedInstanceState);
    }
}
