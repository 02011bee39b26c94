// Stand-in for firebase-components' inject.Deferred and its DeferredHandler.
package inject;

public interface Deferred {
    interface Handler {
        void onAvailable(ValueProvider provider);
    }
}
