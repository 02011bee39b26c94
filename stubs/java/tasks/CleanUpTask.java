// Stand-in for transport-runtime's Uploader critical section `eventStore::cleanUp`.
package tasks;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class CleanUpTask implements SynchronizationGuard.CriticalSection<Integer> {
    private final EventStore eventStore;

    public CleanUpTask(EventStore eventStore) {
        this.eventStore = eventStore;
    }

    @Override
    public Integer execute() {
        return eventStore.cleanUp();
    }
}
