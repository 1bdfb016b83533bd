/*
 * Builds a VaultModel and hands it the Application taken from the application scope. The
 * Application is looked up in that scope by its key, and the unscoped Application provider is
 * passed along so the scope can create it when nothing is cached yet. Each call to get()
 * constructs a new VaultModel.
 */
package com.ralrono.datasource;

import android.app.Application;
import android.app.Application$$UnscopedProvider$$0;

import javax.inject.Provider;

import org.androidtransfuse.scope.ApplicationScope;
import org.androidtransfuse.scope.Scope;
import org.androidtransfuse.scope.ScopeKey;
import org.androidtransfuse.scope.Scopes;

public class VaultModel$$UnscopedProvider$$0 implements Provider<VaultModel> {
    private Scopes scopes;

    public VaultModel$$UnscopedProvider$$0(Scopes scopes) {
        this.scopes = scopes;
    }

    @Override
    public VaultModel get() {
        Application$$UnscopedProvider$$0 unscopedProvider = new Application$$UnscopedProvider$$0(this.scopes);
        Scope scope = this.scopes.getScope(ApplicationScope.ApplicationScopeQualifier.class);
        Application application = scope.getScopedObject(ScopeKey.get(Application.class, "android.app.Application"), unscopedProvider);
        VaultModel vaultModel = new VaultModel();
        // Field injection by direct assignment, after the constructor has already run. Until this
        // line mApp is null.
        vaultModel.mApp = application;
        return vaultModel;
    }
}
