/*
 * Builds the remote manager screen binding from its layout and keeps the included service entry in
 * step with it. The static tables tell mapBindings where each view and the include land in the
 * 22-slot bindings array. This binding sets no data itself. executeBindings clears its own flags
 * and rebinds the included entry, and invalidateAll and hasPendingBindings also pass through to
 * that entry.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.brinelix.R;

public class RemoteManagerBindingImpl extends RemoteManagerBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    // Of the 22 slots, only slot 1, the header scroller, holds an include: the
    // rm_list_service_entry layout, whose binding is stored at slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(22);
    String[] includesAttribs = {"rm_list_service_entry"};
    int[] includesAttribValues = {R.layout.rm_list_service_entry};
    sIncludes.layouts[1] = includesAttribs;
    sIncludes.indexes[1] = new int[] { 2 };
    sIncludes.layoutIds[1] = includesAttribValues;
    // Views that have ids but no binding tags go into slots 3 to 21.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rl_remote_manager, 3);
    sViewsWithIds.put(R.id.ll_remote_manager, 4);
    sViewsWithIds.put(R.id.rl_back, 5);
    sViewsWithIds.put(R.id.rl_back_navigate, 6);
    sViewsWithIds.put(R.id.iv_back, 7);
    sViewsWithIds.put(R.id.tv_back, 8);
    sViewsWithIds.put(R.id.tv_current_folder, 9);
    sViewsWithIds.put(R.id.sv_folders, 10);
    sViewsWithIds.put(R.id.rv_folders, 11);
    sViewsWithIds.put(R.id.separator, 12);
    sViewsWithIds.put(R.id.tv_folder_stats, 13);
    sViewsWithIds.put(R.id.rl_services_container, 14);
    sViewsWithIds.put(R.id.separator_2, 15);
    sViewsWithIds.put(R.id.sv_services, 16);
    sViewsWithIds.put(R.id.rv_services, 17);
    sViewsWithIds.put(R.id.tv_total_stats, 18);
    sViewsWithIds.put(R.id.rl_loading, 19);
    sViewsWithIds.put(R.id.tv_connection_state, 20);
    sViewsWithIds.put(R.id.progress_connect, 21);
  }

  public long mDirtyFlags = -1L;

  public RemoteManagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
  }
  private RemoteManagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.HorizontalScrollView) bindings[1]
        , (ServiceItemBinding) bindings[2]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.ProgressBar) bindings[21]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.RelativeLayout) bindings[19]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.RelativeLayout) bindings[14]
        , (androidx.recyclerview.widget.RecyclerView) bindings[11]
        , (androidx.recyclerview.widget.RecyclerView) bindings[17]
        , (android.view.View) bindings[12]
        , (android.view.View) bindings[15]
        , (android.widget.ScrollView) bindings[10]
        , (com.brinelix.util.DiagonalScrollView) bindings[16]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[20]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[18]
        );
    this.hsvTableHeader.setTag(null);
    // Registers serviceSection as contained in this binding, so it is rebound as part of this
    // binding's pass rather than on its own.
    setContainedBinding(this.serviceSection);
    ((android.widget.RelativeLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    // There are no expressions of its own to evaluate, so the pass only clears the flags and then
    // rebinds the included entry at once.
    synchronized(this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(serviceSection);
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Reports pending work when either this binding or the included entry has changes not yet
    // applied.
    if (serviceSection.hasPendingBindings()) {
      return true;
    }
    return false;
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    // Invalidates the included entry as well, so the single requested rebind refreshes both.
    serviceSection.invalidateAll();
    requestRebind();
  }

}
