// Stand-in for an event dispatcher's listener type (library unidentified), used by ForwardingCallback kind 3.
package events;

public final class Dispatcher {
    public interface Listener<T> {
        void onEvent(Event e);
    }
}
