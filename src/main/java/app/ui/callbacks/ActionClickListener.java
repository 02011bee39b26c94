/*
 * Handles a dialog button press in one of two ways, chosen by which constructor built the
 * listener. The RemoteManagerActivity form ends the running session and returns to the welcome
 * screen. The SettingsActivity form wipes all WebView cookies and confirms with a toast. The kind
 * field selects the branch and target holds the matching activity, so the cast in each branch
 * depends on the two having been set together.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.SettingsActivity;
import com.brinelix.activities.WelcomeActivity;
import b1.SessionBinder;
import app.ui.EmptyValueCallback;

public final class ActionClickListener implements DialogInterface.OnClickListener {
  /**
   * 0 selects the remote-manager action; any other value, in practice 1, falls into the cookie
   * branch.
   */
  public final int kind;
  public final Object target;

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialog, int which) {
    switch (this.kind) {
      case 0: {
        // end the session and go back to the welcome screen
        RemoteManagerActivity activity = (RemoteManagerActivity) this.target;
        SessionBinder connection = activity.sessionBinder;
        SessionService service;
        if (connection != null) {
          service = connection.service;
        } else {
          // The service is reached through the binder only when both are non-null, so an unbound
          // activity still navigates away, just without ending anything.
          service = null;
        }
        if (service != null) {
          service.endSession();
        }
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // CLEAR_TOP removes activities stacked above an existing WelcomeActivity instead of adding
        // a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        return;
      }
      default: {
        // clear the stored SSO cookies
        SettingsActivity activity = (SettingsActivity) this.target;
        CookieManager.getInstance().removeAllCookie();
        // The older synchronous call runs on every version; on API 21 and up the asynchronous
        // variant is also issued, with a callback that ignores its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          CookieManager.getInstance().removeAllCookies(EmptyValueCallback.INSTANCE);
        }
        Toast.makeText(activity, R.string.sso_clear_data_success, Toast.LENGTH_LONG).show();
        return;
      }
    }
  }
  
  public ActionClickListener(RemoteManagerActivity remoteManagerActivity) {
    this.kind = 0;
    this.target = remoteManagerActivity;
  }
  
  public ActionClickListener(SettingsActivity settingsActivity) {
    this.kind = 1;
    this.target = settingsActivity;
  }
}
