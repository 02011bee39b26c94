package matching;

import com.brinelix.manager.model.RemoteService;
import com.brinelix.manager.model.UserListFilter;

import java.util.Locale;

/**
 * Decides whether a service passes the search text and the presence filter, and records it in filterApplies.
 */
public final class ServiceMatcher {

    public void applyFilter(String selectedFolderId, RemoteService service, UserListFilter filter) {
        service.setFilterApplies(matchesQuery(service, filter.query) && matchesPresence(service, filter.presence));
    }

    private static boolean matchesQuery(RemoteService service, String query) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String needle = query.trim().toLowerCase(Locale.ROOT);
        String[] fields = {service.getName(), service.getComment(), service.getLastLoginUser(),
                service.getInfo1(), service.getInfo2(), service.getInfo3(), service.getInfo4(), service.getInfo5(),
                service.getInfo6(), service.getInfo7(), service.getInfo8(), service.getInfo9(), service.getInfo10()};
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesPresence(RemoteService service, UserListFilter.PresenceFilter presence) {
        switch (presence) {
            case ONLINE:
                return !service.isOffline();
            case OFFLINE:
                return service.isOffline();
            default:
                return true;
        }
    }
}
