/*
 * Supplies SecurityStrategy instances from the Transfuse scopes it was given. Each get call
 * creates a new SecurityStrategy and sets its screenReceiver to the VaultScreenReceiver held in
 * the Singleton scope, passing the receiver's own provider so the scope can create the receiver
 * when it needs to.
 */
package com.ralrono.strategy;

import com.ralrono.framework.VaultScreenReceiver;
import com.ralrono.framework.VaultScreenReceiver$$UnscopedProvider$$0;

import javax.inject.Provider;
import javax.inject.Singleton;

import org.androidtransfuse.scope.Scope;
import org.androidtransfuse.scope.ScopeKey;
import org.androidtransfuse.scope.Scopes;

public class SecurityStrategy$$UnscopedProvider$$0 implements Provider<SecurityStrategy> {
    private Scopes scopes;

    public SecurityStrategy$$UnscopedProvider$$0(Scopes scopes) {
        this.scopes = scopes;
    }

    public SecurityStrategy get() {
        VaultScreenReceiver$$UnscopedProvider$$0 screenReceiverProvider = new VaultScreenReceiver$$UnscopedProvider$$0(scopes);
        Scope scope = scopes.getScope(Singleton.class);
        VaultScreenReceiver screenReceiver = scope.getScopedObject(ScopeKey.get(VaultScreenReceiver.class, "com.ralrono.framework.VaultScreenReceiver"), screenReceiverProvider);
        SecurityStrategy securityStrategy = new SecurityStrategy();
        // The field is package-private, so it is assigned directly from this class in the same
        // package.
        securityStrategy.screenReceiver = screenReceiver;
        return securityStrategy;
    }
}
