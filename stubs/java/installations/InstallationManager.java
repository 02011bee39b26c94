// Stand-in for firebase-installations' FirebaseInstallations (not served): the members its getId task uses.
package installations;

import java.util.UUID;
import java.util.concurrent.Executor;

import storage.EntryStore;
import storage.StoredEntry;

public class InstallationManager {
    public static final Object LOCK = new Object();
    public com.google.firebase.FirebaseApp app;
    public EntryStore store;
    public Executor executor;

    public String createId(StoredEntry stored) {
        return UUID.randomUUID().toString();
    }

    public void updateEntry(StoredEntry stored) {
    }
}
