// Stand-in for a transport registry's handle type (library not served), used by ForwardingCallback kind 4.
package handles;

public class Handle {
}
