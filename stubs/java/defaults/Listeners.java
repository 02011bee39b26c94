// Stand-in for the dispatcher library's default (no-op) listener, read by ForwardingCallback kind 3.
package defaults;

import events.Dispatcher;

public final class Listeners {
    public static final Dispatcher.Listener<Object> DEFAULT_LISTENER = e -> {
    };
}
