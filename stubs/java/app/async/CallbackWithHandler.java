// Stand-in for androidx.core's provider.CallbackWithHandler (package-private), used only as a parameter type.
package app.async;

public class CallbackWithHandler {
}
