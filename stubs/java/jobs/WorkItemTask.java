// Stand-in for transport-runtime's WorkInitializer inner lambda (schedules the active contexts).
package jobs;

import work.WorkItem;

public class WorkItemTask {
    public final WorkItem item;

    public WorkItemTask(WorkItem item) {
        this.item = item;
    }
}
