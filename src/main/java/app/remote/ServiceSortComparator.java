package app.remote;

import com.brinelix.manager.model.RemoteService;

import java.util.Comparator;

/**
 * Orders services by name, ignoring case.
 */
public final class ServiceSortComparator implements Comparator<RemoteService> {
    @Override
    public int compare(RemoteService first, RemoteService second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
