// Stand-in for a transport registry's default handle (library not served), read by ForwardingCallback kind 4.
package registry;

import handles.Handle;

public final class Registry {
    public static final Handle DEFAULT_HANDLE = new Handle();
}
