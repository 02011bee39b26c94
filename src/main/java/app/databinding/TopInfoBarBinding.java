/*
 * Holds the views of the top information bar: session id, connection info and room name labels, a
 * middle layout, a missing-permissions layout with a settings button, and the two enclosing
 * layouts. It carries no bound variables, so the subclass only maps views.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TopInfoBarBinding extends ViewDataBinding {
  public final Button btnOpenSettings;

  public final LinearLayout infoMiddleLayout;

  public final LinearLayout llTopInfo;

  public final LinearLayout missingPermissionsLayout;

  public final RelativeLayout rlTopInfoBar;

  public final TextView connectionInfo;

  public final TextView roomName;

  public final TextView sessionId;

  /**
   * The parameter order fixes which mapped slot feeds each field in the subclass's super call.
   */
  public TopInfoBarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnOpenSettings, LinearLayout infoMiddleLayout,
      LinearLayout llTopInfo, LinearLayout missingPermissionsLayout,
      RelativeLayout rlTopInfoBar, TextView connectionInfo, TextView roomName,
      TextView sessionId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOpenSettings = btnOpenSettings;
    this.infoMiddleLayout = infoMiddleLayout;
    this.llTopInfo = llTopInfo;
    this.missingPermissionsLayout = missingPermissionsLayout;
    this.rlTopInfoBar = rlTopInfoBar;
    this.connectionInfo = connectionInfo;
    this.roomName = roomName;
    this.sessionId = sessionId;
  }
}
