// Stand-in for androidx.transition's ViewUtilsApi29 (package-private in transition 1.2.0).
package app.view.compat;

public class ViewApi29Impl extends ViewApi14Impl {
}
