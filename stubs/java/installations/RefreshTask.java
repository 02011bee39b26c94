// Stand-in for firebase-installations' doRegistrationOrRefresh task; there is no installations server here.
package installations;

public class RefreshTask implements Runnable {
    public RefreshTask(InstallationManager manager, boolean forceRefresh) {
    }

    @Override
    public void run() {
    }
}
