// Stand-in for transport-runtime's scheduling.jobscheduling.Uploader (its fields are private there); no backends
// are registered here, so an upload drops the batch as the real Uploader does for an unknown backend.
package upload;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class Uploader {
    public Context context;
    public SynchronizationGuard guard;
    public EventStore eventStore;
    public WorkScheduler scheduler;
    public ClientHealthMetricsStore dropRecorder;

    public void upload(TransportContext transportContext, int attemptNumber) {
        Iterable<PersistedEvent> events = guard.runCriticalSection(() -> eventStore.loadBatch(transportContext));
        guard.runCriticalSection(() -> {
            eventStore.recordFailure(events);
            return null;
        });
    }
}
