// Stand-in for androidx.transition's ViewOverlayApi14 (package-private in transition 1.2.0), keyed by a window token.
package app.view.compat;

import android.os.IBinder;

public class ViewOverlayApi14Impl implements ViewOverlayImpl {
    public final IBinder windowToken;

    public ViewOverlayApi14Impl(IBinder windowToken) {
        this.windowToken = windowToken;
    }
}
