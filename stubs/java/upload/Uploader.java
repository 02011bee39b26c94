// Stand-in for transport-runtime's scheduling.jobscheduling.Uploader (its fields are private there): the members the
// merged branches of RunnableTask and ForwardingCallback use; no backends are registered here, so nothing is uploaded.
package upload;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class Uploader {
    public Context context;
    public SynchronizationGuard guard;
    public EventStore eventStore;
    public WorkScheduler scheduler;
    public ClientHealthMetricsStore dropRecorder;

    public void upload(TransportContext transportContext, int attemptNumber) {
    }
}
