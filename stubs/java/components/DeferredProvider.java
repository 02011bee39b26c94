// Stand-in for firebase-components' OptionalProvider (package-private there).
package components;

import inject.Deferred;
import inject.ValueProvider;

public class DeferredProvider {
    public static final ValueProvider EMPTY = () -> null;
    public Deferred.Handler handler;
    public ValueProvider delegate = EMPTY;
}
