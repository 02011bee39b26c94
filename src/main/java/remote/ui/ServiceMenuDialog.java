/*
 * Builds a dialog that shows a service's name above a list of actions. show() puts Connect first
 * only when the service is not offline, then Session info, then an add or remove favorite label
 * chosen from the service's current state, then Cancel. The label strings go to a
 * ServiceMenuClickListener together with this builder.
 */
package remote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelix.R;
import com.brinelix.manager.model.RemoteService;

import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.ArrayList;
import java.util.List;

public final class ServiceMenuDialog extends AlertDialog.Builder {
    public final RemoteService service;
    public final ServiceMenuListener listener;
    public AlertDialog dialog;

   public ServiceMenuDialog(Context context, RemoteService service, ServiceMenuListener listener) {
        super(context);
      this.service = service;
      this.listener = listener;
   }

   @Override
   public AlertDialog show() {
      View view = LayoutInflater.from(this.getContext()).inflate(R.layout.rm_connect_dialog, null);
      final List actions = new ArrayList();
        TextView name = (TextView) view.findViewById(R.id.tv_service_name);
      name.setText(this.service.getName());
      // The view must be set before super.show, which creates the dialog from the builder's
      // settings.
      this.setView(view);
      // Connect may be left out, so its label goes in a holder whose element stays null for an
      // offline service. An offline service then lists three actions instead of four.
      final ObjectRef connectAction = new ObjectRef();
      if(!this.service.isOffline()) {
         String connect = this.getContext().getString(R.string.rm_menu_connect);
         connectAction.element = connect;
         actions.add(connect);
      }

        String sessionInfoAction = this.getContext().getString(R.string.rm_menu_session_info);
      actions.add(sessionInfoAction);
        Context context = this.getContext();
        String favoriteAction;
        // The label reflects the favorite state at the time show runs and does not change while
        // the dialog is open.
        if (this.service.isFavorite()) {
            favoriteAction = context.getString(R.string.rm_menu_remove_favorite);
        } else {
            favoriteAction = context.getString(R.string.rm_menu_add_favorite);
        }

      actions.add(favoriteAction);
        String cancelAction = this.getContext().getString(R.string.rm_menu_cancel);
        actions.add(cancelAction);
      ListView optionsLayout = (ListView)view.findViewById(R.id.lv_options);
      optionsLayout.setAdapter(new ArrayAdapter(this.getContext(), android.R.layout.simple_list_item_1, actions));
      optionsLayout.setOnItemClickListener(new ServiceMenuClickListener(this, favoriteAction, connectAction, sessionInfoAction));
      AlertDialog shown = super.show();
      // The shown dialog is kept in dialog after it is created.
      this.dialog = shown;
      return shown;
   }
}
