package snackbar.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public class ExitAnimationListener extends AnimatorListenerAdapter {
  public final BaseTransientBottomBar bar;
  public final int dismissReason;

  public ExitAnimationListener(BaseTransientBottomBar bar, int dismissReason) {
    this.bar = bar;
    this.dismissReason = dismissReason;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    SnackbarContentLayout contentViewContentLayout = (SnackbarContentLayout) bar.d;

    contentViewContentLayout.d.setAlpha(1);

    long contentAlphaDuration = 180;
    long contentAlphaDelay = 0;
    contentViewContentLayout.d.animate().alpha(0)
            .setDuration(contentAlphaDuration)
            .setStartDelay(contentAlphaDelay)
            .start();

    if (contentViewContentLayout.e.getVisibility() == View.VISIBLE) {
      contentViewContentLayout.e.setAlpha(1);
      contentViewContentLayout.e.animate().alpha(0)
              .setDuration(contentAlphaDuration)
              .setStartDelay(contentAlphaDelay)
              .start();
    }
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    bar.d(dismissReason);
  }
}
