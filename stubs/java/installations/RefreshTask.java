// Stand-in for firebase-installations' doRegistrationOrRefresh task; with no server here it re-reads the stored entry.
package installations;

public class RefreshTask implements Runnable {
    private final InstallationManager manager;

    public RefreshTask(InstallationManager manager, boolean forceRefresh) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.updateEntry(manager.store.read());
    }
}
