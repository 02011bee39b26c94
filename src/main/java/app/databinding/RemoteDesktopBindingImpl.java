/*
 * Connects the keyboard, more and zoom buttons to a PlayerControlListener. setViewModel stores the
 * listener, marks bit 0x1 and requests a rebind; executeBindings then gives each button a small
 * OnClickListener that forwards the click to the matching view-model method. The three forwarding
 * objects are created once per binding and reused, and only their value field is repointed on each
 * rebind. The other mapped views are exposed as fields for callers to use directly.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.brinelix.R;

import remote.ui.PlayerControlListener;

public class RemoteDesktopBindingImpl extends RemoteDesktopBinding {

  /**
   * Maps the ids of untagged views to slots 4 to 9 of the bindings array; the root sits at 0 and
   * the three tagged buttons at 1 to 3.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.keyboard_hack, 4);
    sViewsWithIds.put(R.id.ll_session, 5);
    sViewsWithIds.put(R.id.remote_desktop_renderer, 6);
    sViewsWithIds.put(R.id.keyboard_minor, 7);
    sViewsWithIds.put(R.id.keyboard_major, 8);
    sViewsWithIds.put(R.id.rl_menu, 9);
  }

  /**
   * Cached forwarders, created lazily in executeBindings and kept for the binding's lifetime.
   */
  public KeyboardClickListener mViewModelOnClickKeyboardAndroidViewViewOnClickListener;
  public MoreClickListener mViewModelOnClickMoreAndroidViewViewOnClickListener;
  public ZoomClickListener mViewModelOnClickToggleZoomAndroidViewViewOnClickListener;
  /**
   * 0x1 means the view model changed and 0x2 means a full rebind was requested; all ones until the
   * constructor's invalidateAll.
   */
  public long mDirtyFlags = -1L;

  public RemoteDesktopBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }
  private RemoteDesktopBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order differs from slot order: zoomButton comes from slot 2 and moreButton from
    // slot 3.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (com.brinelix.KeyboardCaptureHack) bindings[4]
        , (android.inputmethodservice.KeyboardView) bindings[8]
        , (com.brinelix.KeyboardViewWithBackHandling) bindings[7]
        , (android.widget.LinearLayout) bindings[5]
        , (uk.co.senab.photoview.PhotoView) bindings[6]
        , (android.widget.RelativeLayout) bindings[9]
        );
    this.keyboardButton.setTag(null);
    this.moreButton.setTag(null);
    this.zoomButton.setTag(null);
    ((android.widget.RelativeLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    PlayerControlListener viewModel = mViewModel;
    android.view.View.OnClickListener viewModelOnClickKeyboardAndroidViewViewOnClickListener = null;
    android.view.View.OnClickListener viewModelOnClickMoreAndroidViewViewOnClickListener = null;
    android.view.View.OnClickListener viewModelOnClickToggleZoomAndroidViewViewOnClickListener = null;
    KeyboardClickListener viewModelOnClickKeyboardAndroidViewViewOnClickListenerValue = null;
    MoreClickListener viewModelOnClickMoreAndroidViewViewOnClickListenerValue = null;
    ZoomClickListener viewModelOnClickToggleZoomAndroidViewViewOnClickListenerValue = null;

    if ((dirtyFlags & 0x3L) != 0) {
        // With a null view model the locals stay null, so every button's click listener is
        // removed; the cached forwarders keep their old target but are not attached.
        if (viewModel != null) {
          // read viewModel::onClickKeyboard
          viewModelOnClickKeyboardAndroidViewViewOnClickListenerValue = ((mViewModelOnClickKeyboardAndroidViewViewOnClickListener == null) ? (mViewModelOnClickKeyboardAndroidViewViewOnClickListener = new KeyboardClickListener()) : mViewModelOnClickKeyboardAndroidViewViewOnClickListener);
          // Each forwarder is reused if it already exists and pointed at the current view model,
          // so swapping view models allocates no new listeners.
          viewModelOnClickKeyboardAndroidViewViewOnClickListenerValue.value = viewModel;
          // read viewModel::onClickMore
          viewModelOnClickMoreAndroidViewViewOnClickListenerValue = ((mViewModelOnClickMoreAndroidViewViewOnClickListener == null) ? (mViewModelOnClickMoreAndroidViewViewOnClickListener = new MoreClickListener()) : mViewModelOnClickMoreAndroidViewViewOnClickListener);
          viewModelOnClickMoreAndroidViewViewOnClickListenerValue.value = viewModel;
          // read viewModel::onClickToggleZoom
          viewModelOnClickToggleZoomAndroidViewViewOnClickListenerValue = ((mViewModelOnClickToggleZoomAndroidViewViewOnClickListener == null) ? (mViewModelOnClickToggleZoomAndroidViewViewOnClickListener = new ZoomClickListener()) : mViewModelOnClickToggleZoomAndroidViewViewOnClickListener);
          viewModelOnClickToggleZoomAndroidViewViewOnClickListenerValue.value = viewModel;
        }
        viewModelOnClickKeyboardAndroidViewViewOnClickListener = viewModelOnClickKeyboardAndroidViewViewOnClickListenerValue;
        viewModelOnClickMoreAndroidViewViewOnClickListener = viewModelOnClickMoreAndroidViewViewOnClickListenerValue;
        viewModelOnClickToggleZoomAndroidViewViewOnClickListener = viewModelOnClickToggleZoomAndroidViewViewOnClickListenerValue;
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.keyboardButton.setOnClickListener(viewModelOnClickKeyboardAndroidViewViewOnClickListener);
      this.moreButton.setOnClickListener(viewModelOnClickMoreAndroidViewViewOnClickListener);
      this.zoomButton.setOnClickListener(viewModelOnClickToggleZoomAndroidViewViewOnClickListener);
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
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  public void setViewModel(PlayerControlListener viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells property observers about the change before scheduling the rebind.
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  // Listener Stub Implementations
  public static class KeyboardClickListener implements android.view.View.OnClickListener{
    /**
     * Set by executeBindings before the listener is attached; onClick dereferences it directly.
     */
    public PlayerControlListener value;
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onClickKeyboard(arg0);
    }
  }
  /**
   * Uses the same forwarding pattern as KeyboardClickListener, but routes to onClickMore.
   */
  public static class MoreClickListener implements android.view.View.OnClickListener{
    public PlayerControlListener value;
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onClickMore(arg0);
    }
  }
  /**
   * Routes clicks to onClickToggleZoom on the current view model.
   */
  public static class ZoomClickListener implements android.view.View.OnClickListener{
    public PlayerControlListener value;
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onClickToggleZoom(arg0);
    }
  }
}
