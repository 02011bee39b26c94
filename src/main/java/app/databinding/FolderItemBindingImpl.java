/*
 * Binds one RemoteFolder to its row. setFolder stores the folder, marks bit 0x1 in mDirtyFlags and
 * requests a rebind, and executeBindings then reads the folder and writes the icon, the indicator
 * visibility and the title. mDirtyFlags is shared by callers and the rebind pass under the object
 * lock, so a change made while a pass runs is kept for the following pass. invalidateAll marks bit
 * 0x2 so the whole row is rewritten even when no folder was ever set.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brinelix.R;
import com.brinelix.manager.model.RemoteFolder;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

public class FolderItemBindingImpl extends FolderItemBinding {

  /**
   * Pending-change bits: 0x1 after setFolder, 0x2 after invalidateAll. It starts as all ones, and
   * the constructor's invalidateAll narrows it to 0x2.
   */
  public long mDirtyFlags = -1L;

  public FolderItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // mapBindings collects the four tagged views of the row into an array indexed by tag, with no
    // includes and no views found by id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
  }
  private FolderItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[2]
        );
    this.icon.setTag(null);
    this.ivDisclosureIndicator.setTag(null);
    this.rlFolder.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Schedules the first pass so the row shows its defaults before any folder arrives.
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and clear under the lock, so a setFolder made during this pass sets its bit again
    // and triggers another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    RemoteFolder folder = mFolder;
    Drawable folderIconOrDefault = null;
    int disclosureIndicatorVisibility = 0;
    Drawable folderGetIcon = null;
    ArrayList<RemoteFolder> folderGetSubFolders = null;
    String folderGetName = null;
    int folderGetSubFoldersSize = 0;
    boolean folderHasIcon = false;
    boolean folderHasNoSubFolders = false;

    // With a null folder, the name and icon stay null and the subfolder count is 0, so the row
    // gets the default icon, an empty title and a hidden indicator.
    if ((dirtyFlags & 0x3L) != 0) {
        if (folder != null) {
          // read folder.getSubFolders()
          folderGetSubFolders = folder.getSubFolders();
          // read folder.getIcon()
          folderGetIcon = folder.getIcon();
          // read folder.getName()
          folderGetName = folder.getName();
        }

        // read folder.getSubFolders().size()
        folderGetSubFoldersSize = folderGetSubFolders != null ? folderGetSubFolders.size() : 0;
        // read folder.getIcon() != null
        folderHasIcon = (folderGetIcon != null);
      // These branch bits go only into the local copy of the flags; mDirtyFlags is not touched.
      if((dirtyFlags & 0x3L) != 0) {
        if(folderHasIcon) {
            dirtyFlags |= 0x8L;
        }
        else {
            dirtyFlags |= 0x4L;
        }
      }
        // read folder.getSubFolders().size() == 0
        folderHasNoSubFolders = (folderGetSubFoldersSize == 0);
      if((dirtyFlags & 0x3L) != 0) {
        if(folderHasNoSubFolders) {
            dirtyFlags |= 0x20L;
        }
        else {
            dirtyFlags |= 0x10L;
        }
      }
        // the disclosure indicator is hidden when there are no sub folders
        disclosureIndicatorVisibility = folderHasNoSubFolders ? View.GONE : View.VISIBLE;
    }
    if ((dirtyFlags & 0x3L) != 0) {
        if(folderHasIcon) {
            folderIconOrDefault = folderGetIcon;
        }
        else {
            // Example: a folder whose getIcon() returns null gets ic_folder, looked up through the
            // icon view's context.
            folderIconOrDefault = AppCompatResources.getDrawable(this.icon.getContext(), R.drawable.ic_folder);
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // The chosen drawable is applied as the view background, not as its image source.
      this.icon.setBackground(folderIconOrDefault);
      this.ivDisclosureIndicator.setVisibility(disclosureIndicatorVisibility);
      TextViewBindingAdapter.setText(this.title, folderGetName);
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
  public void setFolder(RemoteFolder folder) {
    this.mFolder = folder;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

}
