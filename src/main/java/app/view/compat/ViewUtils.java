/*
 * Picks one ViewBaseImpl subclass from the device SDK level when the class loads and routes the
 * static helpers through it. TRANSLATION_ALPHA exposes transition alpha as a Float Property for
 * property-based animation. Its getter reads through getTransitionAlpha and its setter writes
 * through IMPL, so both share the same fallback rules. getOverlay picks an overlay implementation
 * by SDK level.
 */
package app.view.compat;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import viewcompat.ViewHelper;

public class ViewUtils {
    public static final ViewBaseImpl IMPL;
    public static final Property<View, Float> TRANSLATION_ALPHA;

    static {
        int sdk = Build.VERSION.SDK_INT;
        // Checks run from newest to oldest, so the highest matching level wins. For example, SDK
        // 22 fails Q and M, matches LOLLIPOP_MR1 and gets ViewApi22Impl. Levels below KITKAT get
        // the base implementation.
        if (sdk >= Build.VERSION_CODES.Q) {
            IMPL = new ViewApi29Impl();
        } else if (sdk >= Build.VERSION_CODES.M) {
            IMPL = new ViewApi23Impl();
        } else if (sdk >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            IMPL = new ViewApi22Impl();
        } else if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new ViewApi21Impl();
        } else if (sdk >= Build.VERSION_CODES.KITKAT) {
            IMPL = new ViewApi14Impl();
        } else {
            IMPL = new ViewBaseImpl();
        }
        TRANSLATION_ALPHA = new Property<View, Float>(Float.class, "translationAlpha") {
            @Override
            public Float get(View view) {
                return Float.valueOf(ViewUtils.getTransitionAlpha(view));
            }

            @Override
            public void set(View view, Float alpha) {
                ViewUtils.IMPL.setTransitionAlpha(view, alpha.floatValue());
            }
        };
        new Property<View, Rect>(Rect.class, "clipBounds") {
            @Override
            public Rect get(View view) {
                // Clip bounds are only available from API 18 on
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? view.getClipBounds() : null;
            }

            @Override
            public void set(View view, Rect clipBounds) {
                ViewHelper.setClipBounds(view, clipBounds);
            }
        };
    }

    public static float getTransitionAlpha(View view) {
        return IMPL.getTransitionAlpha(view);
    }

    /**
     * From API 18 the overlay wraps the view itself; below that it is built from the view's window
     * token, which is null while the view is not attached to a window.
     */
    public static ViewOverlayImpl getOverlay(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new ViewOverlayApi18Impl(view);
        }
        return new ViewOverlayApi14Impl(view.getWindowToken());
    }

    /**
     * Sets all four layout edges through the selected implementation.
     */
    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        IMPL.setLeftTopRightBottom(view, left, top, right, bottom);
    }
}
