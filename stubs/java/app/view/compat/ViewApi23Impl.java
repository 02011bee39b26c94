// Stand-in for androidx.transition's ViewUtilsApi23 (package-private in transition 1.2.0).
package app.view.compat;

public class ViewApi23Impl extends ViewApi14Impl {
}
