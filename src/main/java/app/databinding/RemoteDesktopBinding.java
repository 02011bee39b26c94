/*
 * Holds the remote desktop screen's views: three menu buttons, two keyboard views, a keyboard
 * capture view, a zoomable renderer and the menu layout. It also holds the PlayerControlListener
 * that receives button clicks, and the subclass implements setViewModel to wire it.
 */
package app.databinding;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.brinelix.KeyboardCaptureHack;
import com.brinelix.KeyboardViewWithBackHandling;

import remote.ui.PlayerControlListener;

import uk.co.senab.photoview.PhotoView;

public abstract class RemoteDesktopBinding extends ViewDataBinding {
  public final ImageView keyboardButton;

  public final ImageView moreButton;

  public final ImageView zoomButton;

  public final KeyboardCaptureHack keyboardHack;

  public final KeyboardView keyboardMajor;

  public final KeyboardViewWithBackHandling keyboardMinor;

  public final PhotoView remoteDesktopRenderer;

  public final RelativeLayout rlMenu;

  /**
   * Click target for the buttons; set through setViewModel and read on the next rebind.
   */
  public PlayerControlListener mViewModel;

  /**
   * llSession is accepted so the arguments line up with the mapped views, but no field keeps it.
   */
  public RemoteDesktopBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView keyboardButton, ImageView moreButton, ImageView zoomButton,
      KeyboardCaptureHack keyboardHack, KeyboardView keyboardMajor,
      KeyboardViewWithBackHandling keyboardMinor, LinearLayout llSession,
      PhotoView remoteDesktopRenderer, RelativeLayout rlMenu) {
    super(_bindingComponent, _root, _localFieldCount);
    this.keyboardButton = keyboardButton;
    this.moreButton = moreButton;
    this.zoomButton = zoomButton;
    this.keyboardHack = keyboardHack;
    this.keyboardMajor = keyboardMajor;
    this.keyboardMinor = keyboardMinor;
    this.remoteDesktopRenderer = remoteDesktopRenderer;
    this.rlMenu = rlMenu;
  }

  public abstract void setViewModel(PlayerControlListener viewModel);
}
