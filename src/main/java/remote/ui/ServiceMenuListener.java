/*
 * Receives the chosen service-menu action, each with the service it applies to.
 */
package remote.ui;

import com.brinelix.manager.model.RemoteService;

public interface ServiceMenuListener {
    void onSessionInfoClick(RemoteService service);
    void onConnectClick(RemoteService service);
    void onFavoriteClick(RemoteService service);
}
