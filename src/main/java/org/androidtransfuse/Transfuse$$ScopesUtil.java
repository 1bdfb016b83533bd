package org.androidtransfuse;

import javax.inject.Singleton;

import org.androidtransfuse.scope.ApplicationScope;
import org.androidtransfuse.scope.ConcurrentDoubleLockingScope;
import org.androidtransfuse.scope.Scopes;

/**
 * Holds the one Scopes instance shared by the application and every generated activity: Singleton
 * objects live in a ConcurrentDoubleLockingScope, application-scoped ones in an ApplicationScope.
 */
public class Transfuse$$ScopesUtil {

    private static Scopes sInstance;

    public static synchronized Scopes getInstance() {
        if (sInstance == null) {
            // addScope returns a new Scopes holding the added mapping
            sInstance = new Scopes()
                    .addScope(Singleton.class, new ConcurrentDoubleLockingScope())
                    .addScope(ApplicationScope.ApplicationScopeQualifier.class, new ApplicationScope());
        }
        return sInstance;
    }
}
