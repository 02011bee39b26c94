/*
 * Maps the session info layout into a five-slot bindings array and drives the included
 * rm_list_session_info_entry binding. That binding lands in slot 2, inside the RelativeLayout in
 * slot 1. Like the manager screen, it binds no data of its own: rebinds, invalidation and pending
 * checks go through to the included entry.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.brinelix.R;
import com.brinelix.util.DiagonalScrollView;

public class RemoteSessionInfoBindingImpl extends RemoteSessionInfoBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(5);
    String[] includesAttribs = {"rm_list_session_info_entry"};
    int[] includesAttribValues = {R.layout.rm_list_session_info_entry};
    sIncludes.layouts[1] = includesAttribs;
    // The include sits under slot 1 with its binding stored at slot 2, while the separator and the
    // list take slots 3 and 4 by view id.
    sIncludes.indexes[1] = new int[] { 2 };
    sIncludes.layoutIds[1] = includesAttribValues;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.separator, 3);
    sViewsWithIds.put(R.id.rv_session_info, 4);
  }

  public long mDirtyFlags = -1L;

  public RemoteSessionInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private RemoteSessionInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (SessionInfoBaseBinding) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.view.View) bindings[3]
        );
    // Ties the entry binding to this one so its rebinds run inside this binding's pass.
    setContainedBinding(this.sessionInfoEntry);
    ((DiagonalScrollView) bindings[0]).setTag(null);
    ((RelativeLayout) bindings[1]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(sessionInfoEntry);
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending changes in the included entry count as pending here too.
    if (sessionInfoEntry.hasPendingBindings()) {
      return true;
    }
    return false;
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    sessionInfoEntry.invalidateAll();
    requestRebind();
  }

}
