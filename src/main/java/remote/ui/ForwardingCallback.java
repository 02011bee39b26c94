/*
 * Serves five callback roles in one class, chosen by the constructor used: kind 0 handles chip
 * changes for FilterPopup, kinds 1 and 2 are critical sections for an Uploader, kind 3 passes an
 * event to two listeners, and kind 4 turns a completion into success or failure. first and second
 * keep that role's two references as Object, and each method casts them back. A method called on
 * an instance built for another role therefore throws ClassCastException. Only execute reads kind.
 */
package remote.ui;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.material.chip.ChipGroup;
import com.brinelix.R;
import com.brinelix.manager.model.UserListFilter;

import java.util.Map;
import java.util.Set;

import events.Dispatcher;
import events.Event;
import results.Response;
import tasks.ResultCallback;
import upload.Uploader;

public final class ForwardingCallback implements ChipGroup.OnCheckedChangeListener, SynchronizationGuard.CriticalSection, Dispatcher.Listener {

   public final int kind;
   public final Object first;
   public final Object second;

   public ForwardingCallback(ChipGroup group, FilterPopup popup) {
      kind = 0;
      first = group;
      second = popup;
  }

   public ForwardingCallback(final Uploader uploader, final Iterable events) {
      kind = 1;
      first = uploader;
      second = events;
  }

   public ForwardingCallback(final Uploader uploader, final Map counts) {
      kind = 2;
      first = uploader;
      second = counts;
  }

   public ForwardingCallback(final Dispatcher.Listener firstListener, final Dispatcher.Listener secondListener) {
      kind = 3;
      first = firstListener;
      second = secondListener;
    }

   public ForwardingCallback(final ResultCallback callback, final Response response) {
      kind = 4;
      first = callback;
      second = response;
    }

   @Override
   public void onCheckedChanged(ChipGroup group, int checkedId) {
      // second is the popup here, and its filter and listener are the fields set in FilterPopup.
      FilterPopup popup = (FilterPopup)this.second;
      int icon;
      // Any checked id other than online or offline, chip_all included, selects ALL.
      if (checkedId == R.id.chip_online) {
         popup.filter.setPresence(UserListFilter.PresenceFilter.ONLINE);
         icon = R.drawable.ic_online;
      } else if (checkedId == R.id.chip_offline) {
         popup.filter.setPresence(UserListFilter.PresenceFilter.OFFLINE);
         icon = R.drawable.ic_offline;
      } else {
         popup.filter.setPresence(UserListFilter.PresenceFilter.ALL);
         icon = R.drawable.ic_outline;
      }
      // The listener is told before the popup is dismissed.
      popup.listener.onFilterChanged(icon);
      popup.dismiss();
  }

   @Override
   public void onEvent(Event event) {
      Dispatcher.Listener firstListener = (Dispatcher.Listener)this.first;
      Dispatcher.Listener secondListener = (Dispatcher.Listener)this.second;
      // first runs before second, and an exception from first keeps second from seeing the event.
      firstListener.onEvent(event);
      secondListener.onEvent(event);
  }

   public void onComplete(Exception error) {
      ResultCallback callback = (ResultCallback)this.first;
      Response response = (Response)this.second;
      // A null error counts as success, and the response passed on is the one given at
      // construction.
      if(error != null) {
         callback.onFailure(error);
      } else {
         callback.onSuccess(response);
      }
  }

   @Override
   public Object execute() {
      // Any kind other than 1 takes the count-map branch, which is the kind 2 role.
      switch(this.kind) {
         case 1: {
            Uploader uploader = (Uploader)this.first;
            Iterable events = (Iterable)this.second;
            uploader.eventStore.recordSuccess(events);
            return null;
         }
         default: {
            Uploader uploader = (Uploader)this.first;
            Map counts = (Map)this.second;
            // Each entry pairs a String key with an Integer count; the entry "a"→3 records 3
            // dropped events for "a" with reason INVALID_PAYLOD.
            for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                uploader.dropRecorder.recordLogEventDropped(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD,
                        (String) entry.getKey());
            }
            // The critical section must return a value, so both branches return null.
            return null;
         }
      }
    }
}
