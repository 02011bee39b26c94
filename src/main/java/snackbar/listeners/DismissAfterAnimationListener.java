package snackbar.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class DismissAfterAnimationListener extends AnimatorListenerAdapter {
  public final BaseTransientBottomBar bar;
  public final int dismissReason;

  public DismissAfterAnimationListener(BaseTransientBottomBar bar, int dismissReason) {
    this.bar = bar;
    this.dismissReason = dismissReason;
  }

  @Override public void onAnimationEnd(Animator animation) {
    bar.d(dismissReason);
  }
}
