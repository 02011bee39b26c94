/*
 * Exposes the session info screen's included entry binding and its RecyclerView; the separator
 * view is passed in for layout mapping but not kept as a field.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RemoteSessionInfoBinding extends ViewDataBinding {
  public final SessionInfoBaseBinding sessionInfoEntry;

  public final RecyclerView sessionList;

  public RemoteSessionInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SessionInfoBaseBinding sessionInfoEntry, RecyclerView sessionList,
      View separator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sessionInfoEntry = sessionInfoEntry;
    this.sessionList = sessionList;
  }
}
