// Stand-in for androidx.transition's ViewOverlayApi18 (package-private in transition 1.2.0).
package app.view.compat;

import android.view.View;

public class ViewOverlayApi18Impl implements ViewOverlayImpl {
    public ViewOverlayApi18Impl(View view) {
    }
}
