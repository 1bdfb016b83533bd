/*
 * Hosts the login screen by wiring an OpenVault by hand. onCreate inflates the layout, looks up
 * six views and resolves VaultModel, SecurityStrategy, API and the Application from the shared
 * Transfuse scopes. It then assigns all of them to OpenVault's fields, attaches three of its click
 * listeners and finally calls create. onStart, onResume and onDestroy forward to start, resume and
 * destroy, so the controller follows the normal Android lifecycle order.
 */
package com.ralrono;

import android.app.Activity;
import android.app.Application;
import android.app.Application$$UnscopedProvider$$0;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.datasource.VaultModel;
import com.ralrono.datasource.VaultModel$$UnscopedProvider$$0;
import com.ralrono.rest.API;
import com.ralrono.rest.API$$UnscopedProvider$$0;
import com.ralrono.strategy.SecurityStrategy;
import com.ralrono.strategy.SecurityStrategy$$UnscopedProvider$$0;

import javax.inject.Singleton;

import org.androidtransfuse.Transfuse$$ScopesUtil;
import org.androidtransfuse.scope.ApplicationScope;
import org.androidtransfuse.scope.Scope;
import org.androidtransfuse.scope.ScopeKey;
import org.androidtransfuse.scope.Scopes;

public class OpenVaultActivity extends Activity {

    /**
     * Assigned in onCreate; the later callbacks rely on it being non-null.
     */
    private OpenVault openVault;


    @Override
    public void onCreate(Bundle args){
        super.onCreate(args);
        // This must come before the findViewById calls, which search the inflated login layout.
        setContentView(R.layout.login_screen);

        // resolve the views and scoped dependencies and wire them into OpenVault
        Scopes scopes = Transfuse$$ScopesUtil.getInstance();
        Button newVaultBtn = (Button) findViewById(R.id.newVaultBtn);
        CheckBox saveUsernameBtn = (CheckBox) findViewById(R.id.saveUsernameBtn);
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        TextView versionNumber = (TextView) findViewById(R.id.loginVersion);
        TextView forgotBtn = (TextView) findViewById(R.id.forgotUsernamePasscodeBtn);
        EditText usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        VaultModel$$UnscopedProvider$$0 vaultModelProvider = new VaultModel$$UnscopedProvider$$0(scopes);
        // Because the keys match those MainActivity uses, this Singleton scope yields the same
        // VaultModel, SecurityStrategy and API instances it gets.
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

        // Every field is set before any listener is attached or create is called, since both the
        // listeners and create read these fields.
        openVault = new OpenVault();
        openVault.mNewVaultBtn = newVaultBtn;
        openVault.mSaveUsernameBtn = saveUsernameBtn;
        openVault.mLoginBtn = loginBtn;
        openVault.mVersionNumber = versionNumber;
        openVault.mForgotBtn = forgotBtn;
        openVault.mUsernameEditText = usernameEditText;
        openVault.mModel = vaultModel;
        openVault.mSecStrat = securityStrategy;
        openVault.mApp = application;
        openVault.mAPI = api;
        openVault.mActivity = this;

        // Only the login, forgot and new-vault listeners are attached here; create attaches the
        // save-username listener itself, to both the checkbox and its label.
        View loginView = findViewById(R.id.loginBtn);
        loginView.setOnClickListener(openVault.mLoginListener);
        View forgotView = findViewById(R.id.forgotUsernamePasscodeBtn);
        forgotView.setOnClickListener(openVault.mForgotListener);
        View newVaultView = findViewById(R.id.newVaultBtn);
        newVaultView.setOnClickListener(openVault.mNewVaultListener);

        openVault.create(args);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs after super.onStart on every start, including a return from another activity.
        openVault.start();
    }

    @Override
    public void onResume(){
        super.onResume();
        openVault.resume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        openVault.destroy();
    }

}
