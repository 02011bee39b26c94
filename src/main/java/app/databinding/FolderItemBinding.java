/*
 * Declares the views of one folder row (an icon, a disclosure indicator, the row layout and a
 * title) together with the folder shown in it; a subclass implements setFolder and turns that
 * folder into view state.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.brinelix.manager.model.RemoteFolder;

public abstract class FolderItemBinding extends ViewDataBinding {
  public final ImageView icon;

  public final ImageView ivDisclosureIndicator;

  public final RelativeLayout rlFolder;

  public final TextView title;

  /**
   * Folder last passed to setFolder; read on the next rebind and may be null.
   */
  public RemoteFolder mFolder;

  public FolderItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView icon, ImageView ivDisclosureIndicator,
      RelativeLayout rlFolder, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.ivDisclosureIndicator = ivDisclosureIndicator;
    this.rlFolder = rlFolder;
    this.title = title;
  }

  public abstract void setFolder(RemoteFolder folder);
}
