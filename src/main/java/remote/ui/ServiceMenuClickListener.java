package remote.ui;

import android.view.View;
import android.widget.AdapterView;

import kotlin.jvm.internal.Ref;

/**
 * Runs the service menu entry the user tapped, then closes the menu; Cancel only closes it.
 */
public final class ServiceMenuClickListener implements AdapterView.OnItemClickListener {
    public final ServiceMenuDialog menu;
    public final String favoriteAction;
    public final Ref.ObjectRef connectAction;
    public final String sessionInfoAction;

    public ServiceMenuClickListener(ServiceMenuDialog menu, String favoriteAction, Ref.ObjectRef connectAction,
            String sessionInfoAction) {
        this.menu = menu;
        this.favoriteAction = favoriteAction;
        this.connectAction = connectAction;
        this.sessionInfoAction = sessionInfoAction;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item.equals(connectAction.element)) {
            menu.listener.onConnectClick(menu.service);
        } else if (item.equals(sessionInfoAction)) {
            menu.listener.onSessionInfoClick(menu.service);
        } else if (item.equals(favoriteAction)) {
            menu.listener.onFavoriteClick(menu.service);
        }
        menu.dialog.dismiss();
    }
}
