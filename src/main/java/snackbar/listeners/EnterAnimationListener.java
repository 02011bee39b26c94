package snackbar.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public class EnterAnimationListener extends AnimatorListenerAdapter {
  public final BaseTransientBottomBar bar;

  public EnterAnimationListener(final BaseTransientBottomBar bar) {
    this.bar = bar;
  }

  @Override public void onAnimationStart(Animator animation) {
    SnackbarContentLayout contentViewContentLayout = (SnackbarContentLayout) bar.d;
    contentViewContentLayout.d.setAlpha(0);

    long contentAlphaDuration = 180;
    long contentAlphaDelay = 70;
    contentViewContentLayout.d.animate().alpha(1)
            .setDuration(contentAlphaDuration)
            .setStartDelay(contentAlphaDelay)
            .start();

    if (contentViewContentLayout.e.getVisibility() == View.VISIBLE) {
      contentViewContentLayout.e.setAlpha(0);
      contentViewContentLayout.e.animate().alpha(1)
              .setDuration(contentAlphaDuration)
              .setStartDelay(contentAlphaDelay)
              .start();
    }
  }

  @Override public void onAnimationEnd(Animator animation) {
    bar.e();
  }
}
