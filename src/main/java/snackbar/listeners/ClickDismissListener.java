package snackbar.listeners;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class ClickDismissListener implements View.OnClickListener {
  public final View.OnClickListener listener;
  public final Snackbar snackbar;

  public ClickDismissListener(Snackbar snackbar, View.OnClickListener listener) {
    this.snackbar = snackbar;
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    listener.onClick(v);
    snackbar.b(1);
  }
}
