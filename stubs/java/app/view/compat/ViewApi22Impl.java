// Stand-in for androidx.transition's ViewUtilsApi22 (package-private in transition 1.2.0).
package app.view.compat;

public class ViewApi22Impl extends ViewApi14Impl {
}
