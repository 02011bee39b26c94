package remote.ui;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.material.chip.ChipGroup;
import com.brinelix.R;
import com.brinelix.manager.model.UserListFilter;

import java.util.Map;
import java.util.Set;

import defaults.Listeners;
import events.Dispatcher;
import events.Event;
import handles.Handle;
import registry.Registry;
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
      FilterPopup popup = (FilterPopup)this.second;
      int icon;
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
      popup.listener.onFilterChanged(icon);
      popup.dismiss();
  }

   @Override
   public void onEvent(Event status) {
      Dispatcher.Listener firstListener = (Dispatcher.Listener)this.first;
      Dispatcher.Listener secondListener = (Dispatcher.Listener)this.second;
      Dispatcher.Listener<Object> defaultListener = Listeners.DEFAULT_LISTENER;
      firstListener.onEvent(status);
      secondListener.onEvent(status);
  }

   public void onComplete(Exception error) {
      ResultCallback callback = (ResultCallback)this.first;
      Response response = (Response)this.second;
      Handle handle = Registry.DEFAULT_HANDLE;
      if(error != null) {
         callback.onFailure(error);
      } else {
         callback.onSuccess(response);
      }
  }

   @Override
   public Object execute() {
      switch(this.kind) {
         case 1: {
            Uploader h = (Uploader)this.first;
            Iterable i = (Iterable)this.second;
            h.eventStore.recordSuccess(i);
            return null;
         }
         default: {
            Uploader h = (Uploader)this.first;
            Map i = (Map)this.second;
            for (Map.Entry entry : (Set<Map.Entry>) i.entrySet()) {
                h.dropRecorder.recordLogEventDropped(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD,
                        (String) entry.getKey());
            }
            return null;
         }
      }
    }
}
