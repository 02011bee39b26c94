package snackbar.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarDismissListener extends AnimatorListenerAdapter {
  public final BaseTransientBottomBar bar;

  public SnackbarDismissListener(BaseTransientBottomBar bar) {
    this.bar = bar;
  }

  @Override public void onAnimationEnd(Animator animation) {
    bar.e();
  }
}
