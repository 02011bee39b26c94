// Stand-in for androidx.core's CallbackWithHandler (package-private), used only as a parameter type.
package app.async;

public class FontRequest {
}
