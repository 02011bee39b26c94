package insets;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    /**
     * Stores the insets on the drawer layout; a top inset means the status bar
     * background is drawn by the layout itself.
     *
     * @param v           Root layout for activity
     * @param insets      Insets from system
     * @return            Consumed System windows insets
    */
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // v must be a DrawerLayout, or the cast throws ClassCastException.
        DrawerLayout view = (DrawerLayout) v;

        // Any positive top inset, such as a visible status bar, makes the layout paint the status
        // bar area.
        boolean drawStatusBar = insets.getSystemWindowInsetTop() > 0;
        view.setChildInsets(insets, drawStatusBar);
        // Consumed here so the system insets are not dispatched further down the view tree.
        return insets.consumeSystemWindowInsets();
    }

    public WindowInsetsApplier(DrawerLayout drawerLayout) {}
}
