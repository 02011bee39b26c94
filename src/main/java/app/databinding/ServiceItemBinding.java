package app.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.brinelix.manager.model.RemoteService;

import remote.ui.ServiceAdapter;

public abstract class ServiceItemBinding extends ViewDataBinding {
  public RemoteService mService;

  public ServiceAdapter.ServiceViewHolder mListener;

  public final GridLayout grid;

  public final ImageView icon;

  public final TextView protocol;

  public final TextView title;

  public final TextView textView3;

  public final TextView textView4;

  public final TextView textView5;

  public final TextView textView6;

  public final TextView textView7;

  public final TextView textView8;

  public final TextView textView9;

  public final TextView textView10;

  public final TextView textView11;

  public final TextView textView12;

  public final TextView textView13;

  public final TextView textView14;

  public final TextView textView15;

  public final TextView textView16;

  public final TextView textView17;

  public final TextView textView18;

  public final TextView textView19;

  public final TextView textView20;

  public final TextView textView21;

  public final TextView textView22;

  public ServiceItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GridLayout grid, ImageView icon, TextView protocol, TextView title,
      TextView textView3, TextView textView4, TextView textView5, TextView textView6,
      TextView textView7, TextView textView8, TextView textView9, TextView textView10,
      TextView textView11, TextView textView12, TextView textView13, TextView textView14,
      TextView textView15, TextView textView16, TextView textView17, TextView textView18,
      TextView textView19, TextView textView20, TextView textView21, TextView textView22) {
    super(_bindingComponent, _root, _localFieldCount);
    this.grid = grid;
    this.icon = icon;
    this.protocol = protocol;
    this.title = title;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.textView15 = textView15;
    this.textView16 = textView16;
    this.textView17 = textView17;
    this.textView18 = textView18;
    this.textView19 = textView19;
    this.textView20 = textView20;
    this.textView21 = textView21;
    this.textView22 = textView22;
  }

  public abstract void setService(RemoteService service);

  public abstract void setListener(ServiceAdapter.ServiceViewHolder listener);
}
