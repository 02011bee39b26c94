// Stand-in for transport-runtime's WorkInitializer (its fields are private there), with its executor as Scheduler.
package work;

import jobs.WorkItemTask;

public class WorkItem {
    public Scheduler scheduler;

    public interface Scheduler {
        void schedule(WorkItemTask task);
    }
}
