/*
 * Runnable carrying one of two UI steps for RemoteManagerActivity, selected by kind: 0 opens
 * RemoteSessionActivity, any other value hides the loading layout and reveals the remote manager
 * layout.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.RemoteSessionActivity;

public final class NavigationRunnable implements Runnable {
  public final int kind;
  public final RemoteManagerActivity activity;

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.kind) {
      case 0: {
        RemoteManagerActivity activity = this.activity;
        activity.startActivity(new Intent(activity, RemoteSessionActivity.class));
        return;
      }
      default: {
        RemoteManagerActivity activity = this.activity;
        // These view changes must run on the UI thread, which is why StateRunnable posts this step
        // with runOnUiThread.
        activity.viewBinding.loadingLayout.setVisibility(View.GONE);
        activity.viewBinding.rlRemoteManager.setVisibility(View.VISIBLE);
        return;
      }
    }
  }
  
  public NavigationRunnable(RemoteManagerActivity remoteManagerActivity, int kind) {
    this.kind = kind;
    this.activity = remoteManagerActivity;
  }
}
