// Stand-in for androidx.transition's ViewUtilsBase (package-private in transition 1.2.0).
package app.view.compat;

import android.view.View;

public class ViewBaseImpl {
    public void clearNonTransitionAlpha(View view) {
    }

    public float getTransitionAlpha(View view) {
        return view.getAlpha();
    }

    public void saveNonTransitionAlpha(View view) {
    }

    public void setTransitionAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
