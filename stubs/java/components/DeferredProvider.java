// Stand-in for firebase-components' OptionalProvider (package-private there).
package components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public class DeferredProvider {
    public static final Provider EMPTY = () -> null;
    public Deferred.DeferredHandler handler;
    public Provider delegate = EMPTY;
}
