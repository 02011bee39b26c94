/*
 * Describes one service card: a grid container, an icon, and text views for name, state, protocol,
 * versions, resource usage, last login, comment and ten numbered info slots. It also keeps two
 * bound variables, a RemoteService and a ServiceAdapter.ServiceViewHolder. Subclasses implement
 * setService and setListener, and this class only stores references.
 */
package app.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.brinelix.manager.model.RemoteService;

import remote.ui.ServiceAdapter;

public abstract class ServiceItemBinding extends ViewDataBinding {
  /**
   * Service last passed to setService; null until one is set.
   */
  public RemoteService mService;

  public ServiceAdapter.ServiceViewHolder mListener;

  public final GridLayout cardContainer;

  public final ImageView serviceIcon;

  public final TextView commentView;

  public final TextView cpuUsageView;

  public final TextView diskUsageView;

  public final TextView info1View;

  public final TextView info10View;

  public final TextView info2View;

  public final TextView info3View;

  public final TextView info4View;

  public final TextView info5View;

  public final TextView info6View;

  public final TextView info7View;

  public final TextView info8View;

  public final TextView info9View;

  public final TextView lastLoginView;

  public final TextView memUsageView;

  public final TextView physMemUsageView;

  public final TextView nameView;

  public final TextView osVersionView;

  public final TextView protocolView;

  public final TextView rdpEnabledView;

  public final TextView stateView;

  public final TextView versionView;

  /**
   * info10View sits between info1View and info2View, so callers must follow this exact order; all
   * TextView parameters share a type, so a mix-up still compiles.
   */
  public ServiceItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GridLayout cardContainer, ImageView serviceIcon, TextView commentView, TextView cpuUsageView,
      TextView diskUsageView, TextView info1View, TextView info10View, TextView info2View,
      TextView info3View, TextView info4View, TextView info5View, TextView info6View,
      TextView info7View, TextView info8View, TextView info9View, TextView lastLoginView,
      TextView memUsageView, TextView physMemUsageView, TextView nameView, TextView osVersionView,
      TextView protocolView, TextView rdpEnabledView, TextView stateView, TextView versionView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardContainer = cardContainer;
    this.serviceIcon = serviceIcon;
    this.commentView = commentView;
    this.cpuUsageView = cpuUsageView;
    this.diskUsageView = diskUsageView;
    this.info1View = info1View;
    this.info10View = info10View;
    this.info2View = info2View;
    this.info3View = info3View;
    this.info4View = info4View;
    this.info5View = info5View;
    this.info6View = info6View;
    this.info7View = info7View;
    this.info8View = info8View;
    this.info9View = info9View;
    this.lastLoginView = lastLoginView;
    this.memUsageView = memUsageView;
    this.physMemUsageView = physMemUsageView;
    this.nameView = nameView;
    this.osVersionView = osVersionView;
    this.protocolView = protocolView;
    this.rdpEnabledView = rdpEnabledView;
    this.stateView = stateView;
    this.versionView = versionView;
  }

  public abstract void setService(RemoteService service);

  public abstract void setListener(ServiceAdapter.ServiceViewHolder listener);
}
