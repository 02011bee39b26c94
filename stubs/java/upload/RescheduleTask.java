// Stand-in for transport-runtime's Uploader lambda that reschedules an upload when there is no network.
package upload;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class RescheduleTask implements SynchronizationGuard.CriticalSection<Object> {
    private final Uploader uploader;
    private final TransportContext transportContext;
    private final int attemptNumber;

    public RescheduleTask(Uploader uploader, TransportContext transportContext, int attemptNumber) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.attemptNumber = attemptNumber;
    }

    @Override
    public Object execute() {
        uploader.scheduler.schedule(transportContext, attemptNumber + 1);
        return null;
    }
}
