/*
 * Maps the top info bar layout into an eight-slot bindings array, with the root LinearLayout at
 * slot 0 and every other view found by id. No expressions are bound, so a rebind only clears the
 * dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.brinelix.R;

public class TopInfoBarBindingImpl extends TopInfoBarBinding {

  /**
   * Slots 1 to 7 hold views located by resource id; slot 0 is the root.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rl_top_info_bar, 1);
    sViewsWithIds.put(R.id.tv_session_id, 2);
    sViewsWithIds.put(R.id.ll_info_middle, 3);
    sViewsWithIds.put(R.id.tv_connection_info, 4);
    sViewsWithIds.put(R.id.tv_room_name, 5);
    sViewsWithIds.put(R.id.ll_missing_permissions, 6);
    sViewsWithIds.put(R.id.btn_open_settings, 7);
  }

  /**
   * Starts as all ones; invalidateAll narrows it to 0x1, its only bit, and executeBindings clears
   * it.
   */
  public long mDirtyFlags = -1L;

  public TopInfoBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }
  private TopInfoBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[7]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.RelativeLayout) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        );
    this.llTopInfo.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    // Clearing is the whole pass, after which hasPendingBindings returns false.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }
}
