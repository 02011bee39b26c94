// Stand-in for androidx.transition's ViewUtilsApi21 (package-private in transition 1.2.0).
package app.view.compat;

public class ViewApi21Impl extends ViewApi14Impl {
}
