// Stand-in for androidx.core's ViewCompat: its private transition-name map and setClipBounds.
package viewcompat;

import android.graphics.Rect;
import android.view.View;

import java.util.WeakHashMap;

public final class ViewHelper {
    public static WeakHashMap<View, String> viewNames;

    public static void setClipBounds(View view, Rect clipBounds) {
        view.setClipBounds(clipBounds);
    }
}
