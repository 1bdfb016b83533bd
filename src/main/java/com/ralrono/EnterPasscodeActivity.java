/*
 * Hosts EnterPasscode as an ActionBarActivity. onCreate sets the passcode layout, looks up the two
 * views and takes the Application, VaultModel, SecurityStrategy, API and ActionStrategy from the
 * Transfuse scopes. It writes them straight into the component's fields. Only after every field is
 * filled and the login listener is attached does it call create, which reads the views and the
 * model. Every other override passes its lifecycle or menu callback through to the component, so
 * enterPasscode must be set in onCreate before any of them runs.
 */
package com.ralrono;

public class EnterPasscodeActivity extends android.support.v7.app.ActionBarActivity {

    private EnterPasscode enterPasscode;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_screen);
        // The application and singleton scopes below each hand back one stored object per
        // ScopeKey. The given provider builds that object the first time it is asked for.
        org.androidtransfuse.scope.Scopes scopes = org.androidtransfuse.Transfuse$$ScopesUtil.getInstance();
        android.widget.Button loginBtn = (android.widget.Button) findViewById(R.id.loginBtn);
        android.widget.EditText starTextView = (android.widget.EditText) findViewById(R.id.starTextView);
        android.app.Application$$UnscopedProvider$$0 applicationProvider = new android.app.Application$$UnscopedProvider$$0(scopes);
        org.androidtransfuse.scope.Scope applicationScope = scopes.getScope(org.androidtransfuse.scope.ApplicationScope.ApplicationScopeQualifier.class);
        android.app.Application application = applicationScope.getScopedObject(org.androidtransfuse.scope.ScopeKey.get(android.app.Application.class, "android.app.Application"), applicationProvider);
        com.ralrono.datasource.VaultModel$$UnscopedProvider$$0 vaultModelProvider = new com.ralrono.datasource.VaultModel$$UnscopedProvider$$0(scopes);
        org.androidtransfuse.scope.Scope singletonScope = scopes.getScope(javax.inject.Singleton.class);
        com.ralrono.datasource.VaultModel vaultModel = singletonScope.getScopedObject(org.androidtransfuse.scope.ScopeKey.get(com.ralrono.datasource.VaultModel.class, "com.ralrono.datasource.VaultModel"), vaultModelProvider);
        com.ralrono.strategy.SecurityStrategy$$UnscopedProvider$$0 securityStrategyProvider = new com.ralrono.strategy.SecurityStrategy$$UnscopedProvider$$0(scopes);
        com.ralrono.strategy.SecurityStrategy securityStrategy = singletonScope.getScopedObject(org.androidtransfuse.scope.ScopeKey.get(com.ralrono.strategy.SecurityStrategy.class, "com.ralrono.strategy.SecurityStrategy"), securityStrategyProvider);
        // Same key and scope as application above, so app and application refer to the same
        // object.
        android.app.Application app = applicationScope.getScopedObject(org.androidtransfuse.scope.ScopeKey.get(android.app.Application.class, "android.app.Application"), applicationProvider);
        com.ralrono.rest.API$$UnscopedProvider$$0 apiProvider = new com.ralrono.rest.API$$UnscopedProvider$$0(scopes);
        com.ralrono.rest.API api = singletonScope.getScopedObject(org.androidtransfuse.scope.ScopeKey.get(com.ralrono.rest.API.class, "com.ralrono.rest.API"), apiProvider);
        com.ralrono.strategy.ActionStrategy$$UnscopedProvider$$0 actionStrategyProvider = new com.ralrono.strategy.ActionStrategy$$UnscopedProvider$$0(scopes);
        com.ralrono.strategy.ActionStrategy actionStrategy = singletonScope.getScopedObject(org.androidtransfuse.scope.ScopeKey.get(com.ralrono.strategy.ActionStrategy.class, "com.ralrono.strategy.ActionStrategy"), actionStrategyProvider);
        // The fields are assigned directly. This works because this class is in the same package
        // as EnterPasscode's protected fields.
        enterPasscode = new EnterPasscode();
        enterPasscode.mLoginBtn = loginBtn;
        enterPasscode.mPasswordTextView = starTextView;
        // The device name is read from resources through the application object.
        enterPasscode.mDeviceName = application.getResources().getString(R.string.device_name);
        enterPasscode.mModel = vaultModel;
        enterPasscode.mSecStrat = securityStrategy;
        enterPasscode.mApp = app;
        enterPasscode.mAPI = api;
        enterPasscode.mActionStrategy = actionStrategy;
        // The component's activity is this instance, so its dialogs, navigation and finish calls
        // act on this screen.
        enterPasscode.mActivity = this;
        android.view.View loginView = findViewById(R.id.loginBtn);
        // The login listener is attached before create runs, so the button is live as soon as the
        // screen is shown.
        loginView.setOnClickListener(enterPasscode.mLoginListener);
        // Called last, because create uses the views, model, security strategy and application
        // assigned above.
        enterPasscode.create(savedInstanceState);
    }

    @Override
    public void onOptionsMenuClosed(android.view.Menu menu) {
        enterPasscode.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return enterPasscode.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the component's backPressed sends the user to
        // the top screen.
        super.onBackPressed();
        enterPasscode.backPressed();
    }

    @Override
    public boolean onMenuOpened(int featureId, android.view.Menu menu) {
        return enterPasscode.onMenuOpened(featureId, menu);
    }

    @Override
    public void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        // Saved state is restored first, then the drawer toggle is synced. This screen has no
        // toggle, so syncDrawer does nothing.
        super.onRestoreInstanceState(savedInstanceState);
        enterPasscode.syncDrawer();
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return enterPasscode.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return enterPasscode.onCreateOptionsMenu(menu);
    }
}
