// Stand-in for androidx.transition's ViewOverlayApi14 (package-private in transition 1.2.0).
package app.view.compat;

import android.os.IBinder;

public class ViewOverlayApi14Impl implements ViewOverlayImpl {
    public ViewOverlayApi14Impl(IBinder windowToken) {
    }
}
