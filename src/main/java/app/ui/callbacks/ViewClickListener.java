/*
 * Click listener with three behaviours, selected by which constructor built it. It shows the
 * remote manager's popup under the clicked view, opens the system app details screen for this
 * package, or dismisses a Snackbar. The target field holds the matching object and is cast
 * according to kind.
 */
package app.ui.callbacks;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.fragments.MediaServerFragment;
import com.google.android.material.snackbar.Snackbar;

public final class ViewClickListener implements View.OnClickListener {
  public final int kind;
  public final Object target;

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    switch (this.kind) {
      case 0: {
        RemoteManagerActivity activity = (RemoteManagerActivity) this.target;
        PopupWindow popupWindow = activity.controller;
        // The popup is anchored below the clicked view, shifted 30 pixels down and not shifted
        // sideways.
        popupWindow.showAsDropDown(view, 0, 30);
        return;
      }
      case 1: {
        // open the app's system settings page
        Fragment fragment = (MediaServerFragment) this.target;
        Context context = fragment.getActivity();
        // getActivity() returns null when the fragment is not attached, and the click is then
        // ignored.
        if (context != null) {
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          // Builds a package: URI from this app's package name, which tells the details screen
          // which app to show.
          intent.setData(Uri.fromParts("package", context.getPackageName(), null));
          context.startActivity(intent);
        }
        return;
      }
      // Any kind above 1 dismisses the snackbar.
      default: {
        Snackbar snackbar = (Snackbar) this.target;
        snackbar.dismiss();
        return;
      }
    }
  }
  
  public ViewClickListener(RemoteManagerActivity remoteManagerActivity) {
    this.kind = 0;
    this.target = remoteManagerActivity;
  }
  
  public ViewClickListener(MediaServerFragment mediaServerFragment) {
    this.kind = 1;
    this.target = mediaServerFragment;
  }
  
  public ViewClickListener(Snackbar snackbar) {
    this.kind = 2;
    this.target = snackbar;
  }
}
