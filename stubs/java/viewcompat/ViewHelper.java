// Stand-in for androidx.core's ViewCompat: its setClipBounds.
package viewcompat;

import android.graphics.Rect;
import android.view.View;

public final class ViewHelper {
    public static void setClipBounds(View view, Rect clipBounds) {
        view.setClipBounds(clipBounds);
    }
}
