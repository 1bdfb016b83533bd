package android.app;

import javax.inject.Provider;

import org.androidtransfuse.scope.ApplicationScope;
import org.androidtransfuse.scope.Scopes;

/**
 * get() is reached only when the application scope holds no seeded Application; it then hands on
 * to Transfuse's ApplicationProvider.
 */
public class Application$$UnscopedProvider$$0 implements Provider<Application> {
    public Application$$UnscopedProvider$$0(Scopes scopes) {
    }

    @Override
    public Application get() {
        return new ApplicationScope.ApplicationProvider().get();
    }
}
