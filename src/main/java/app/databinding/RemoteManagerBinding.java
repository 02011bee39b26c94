/*
 * Holds the remote manager screen's view references: a header scroller, an included service entry
 * binding, back-navigation and loading layouts, the folder and service lists, a separator, a
 * DiagonalScrollView and the text labels. The constructor receives every mapped view in a fixed
 * order but keeps only the fourteen that have fields. The rest, such as the back button, the
 * progress bar and the connection-state text, are not stored here.
 */
package app.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.util.DiagonalScrollView;

public abstract class RemoteManagerBinding extends ViewDataBinding {
  public final HorizontalScrollView hsvTableHeader;

  /**
   * Binding of the included service entry layout, nested in this one so that its rebinds follow
   * the parent's.
   */
  public final ServiceItemBinding serviceSection;

  public final LinearLayout remoteManagerLayout;

  public final RelativeLayout backNavigateLayout;

  public final RelativeLayout loadingLayout;

  public final RelativeLayout rlRemoteManager;

  public final RecyclerView folderList;

  public final RecyclerView serviceList;

  public final View separator;

  public final DiagonalScrollView svServices;

  public final TextView backText;

  public final TextView totalStats;

  public final TextView currentFolder;

  public final TextView folderStats;

  /**
   * Argument order must match the subclass's super call exactly; several parameters share a type,
   * so a swap would still compile.
   */
  public RemoteManagerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, HorizontalScrollView hsvTableHeader, ServiceItemBinding serviceSection,
      ImageView backButton, LinearLayout remoteManagerLayout, ProgressBar progressConnect,
      RelativeLayout backLayout, RelativeLayout backNavigateLayout, RelativeLayout loadingLayout,
      RelativeLayout rlRemoteManager, RelativeLayout serviceContainerLayout,
      RecyclerView folderList, RecyclerView serviceList, View separator, View separator2,
      ScrollView foldersScrollView, DiagonalScrollView svServices, TextView backText,
      TextView connectionState, TextView currentFolder, TextView folderStats,
      TextView totalStats) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hsvTableHeader = hsvTableHeader;
    this.serviceSection = serviceSection;
    this.remoteManagerLayout = remoteManagerLayout;
    this.backNavigateLayout = backNavigateLayout;
    this.loadingLayout = loadingLayout;
    this.rlRemoteManager = rlRemoteManager;
    this.folderList = folderList;
    this.serviceList = serviceList;
    this.separator = separator;
    this.svServices = svServices;
    this.backText = backText;
    this.totalStats = totalStats;
    this.currentFolder = currentFolder;
    this.folderStats = folderStats;
  }
}
