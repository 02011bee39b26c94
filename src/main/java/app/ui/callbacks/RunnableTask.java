/*
 * Runnable with two unrelated jobs chosen by kind. Kind 0 forwards a stored SSO auth id, link and
 * state to WelcomeActivity.handleSsoLogin. Kind 1 runs one upload attempt for a transport context.
 * It first cleans up the event store under the uploader's guard. It then uploads if a network is
 * connected, or otherwise runs a reschedule task under the guard. The target, first and second
 * fields are cast back according to kind, so each constructor fixes both the kind and what those
 * fields hold.
 */
package app.ui.callbacks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinelix.activities.WelcomeActivity;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import tasks.CleanUpTask;
import upload.RescheduleTask;
import upload.Uploader;

public final class RunnableTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object first;
  public final Object second;
  public final int count;

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.kind) {
      case 0: {
        WelcomeActivity activity = (WelcomeActivity) this.target;
        activity.handleSsoLogin((String) this.first, (String) this.second, this.count);
        return;
      }
      default: {
        Uploader uploader = (Uploader) this.target;
        TransportContext transportContext = (TransportContext) this.first;
        int attemptNumber = this.count;
        Runnable callback = (Runnable) this.second;
        try {
          uploader.guard.runCriticalSection(new CleanUpTask(uploader.eventStore));
          NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                  .getActiveNetworkInfo();
          if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected())) {
            // no network: schedule a retry instead of uploading now
            uploader.guard.runCriticalSection(new RescheduleTask(uploader, transportContext, attemptNumber));
          } else {
            uploader.upload(transportContext, attemptNumber);
          }
        } catch (SynchronizationException ex) {
          // If the guarded section cannot be entered, the attempt goes to the scheduler with the
          // attempt number raised by one, e.g. attempt 2 becomes 3.
          uploader.scheduler.schedule(transportContext, attemptNumber + 1);
        } finally {
          // The completion callback runs whether the upload ran, was rescheduled or hit a
          // synchronization failure.
          callback.run();
        }
        return;
      }
    }
  }
  
  public RunnableTask(WelcomeActivity welcomeActivity, String ssoAuthId, String link, int state) {
    this.kind = 0;
    this.target = welcomeActivity;
    this.first = ssoAuthId;
    this.second = link;
    this.count = state;
  }
  
  public RunnableTask(Uploader uploader, TransportContext transportContext, int attemptNumber, Runnable callback) {
    this.kind = 1;
    this.target = uploader;
    this.first = transportContext;
    this.count = attemptNumber;
    // The callback goes into second and the transport context into first, matching the casts in
    // run.
    this.second = callback;
  }
}
