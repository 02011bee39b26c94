/*
 * Applies a connection state change to one of two activities, chosen by kind. For
 * RemoteManagerActivity it stores the state, and on state 2 it posts the step that hides the
 * loading view. For SessionActivity, state 17 refreshes the video from the bound session service.
 */
package app.ui.callbacks;

import android.util.Log;

import com.brinelix.SessionService;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.SessionActivity;

public final class StateRunnable implements Runnable {
  public final int kind;
  public final int state;
  public final Object target;

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.kind) {
      case 0: {
        int state = this.state;
        RemoteManagerActivity activity = (RemoteManagerActivity) this.target;
        if (state == 2) {
          activity.runOnUiThread(new NavigationRunnable(activity, 1));
        }
        // The state is recorded for every value, not only 2.
        activity.connectionState = state;
        return;
      }
      default: {
        SessionActivity activity = (SessionActivity) this.target;
        int state = this.state;
        if (state == 17) {
          SessionService service = activity.getSessionService();
          // The service can be null here; then only a log line is written and the video is left
          // unchanged.
          if (service != null) {
            Log.i("SessionActivityLog", "Session reconnected, updating video");
            activity.updateVideo(service.video);
          } else {
            Log.i("SessionActivityLog", "Service undefined after session reconnected");
          }
        }
        return;
      }
    }
  }
  
  public StateRunnable(int state, RemoteManagerActivity remoteManagerActivity) {
    this.kind = 0;
    this.state = state;
    this.target = remoteManagerActivity;
  }
  
  public StateRunnable(SessionActivity sessionActivity, int state) {
    this.kind = 1;
    this.target = sessionActivity;
    this.state = state;
  }
}
