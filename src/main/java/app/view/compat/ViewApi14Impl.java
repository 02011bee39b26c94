/*
 * Sends transition-alpha reads and writes to the View's transition alpha while the runtime
 * provides it, and to plain alpha otherwise. The hooks that save and clear non-transition alpha do
 * nothing at this level.
 */
package app.view.compat;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewApi14Impl extends ViewBaseImpl {
    // Cleared once the transition alpha methods turn out to be missing at runtime
    public static boolean transitionAlphaSupported = true;

    @Override
    public void clearNonTransitionAlpha(View view) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public float getTransitionAlpha(View view) {
        // The first NoSuchMethodError clears the shared static flag, so from then on every
        // instance goes straight to getAlpha without trying again.
        if (transitionAlphaSupported) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError unused) {
                transitionAlphaSupported = false;
            }
        }
        return view.getAlpha();
    }

    @Override
    public void saveNonTransitionAlpha(View view) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void setTransitionAlpha(View view, float alpha) {
        // Uses the same one-way fallback as the getter: once the flag is cleared, only setAlpha is
        // used.
        if (transitionAlphaSupported) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError unused) {
                transitionAlphaSupported = false;
            }
        }
        view.setAlpha(alpha);
    }
}
