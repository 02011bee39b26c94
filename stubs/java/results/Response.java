// Stand-in for a transport send's response type (library not served), used by ForwardingCallback kind 4.
package results;

public class Response {
}
