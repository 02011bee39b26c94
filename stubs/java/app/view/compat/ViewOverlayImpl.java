// Stand-in for androidx.transition's ViewOverlayImpl (package-private in transition 1.2.0).
package app.view.compat;

public interface ViewOverlayImpl {
}
