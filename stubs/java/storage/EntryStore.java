// Stand-in for firebase-installations' local.PersistedInstallation (read / insertOrUpdate) and its RegistrationStatus.
package storage;

public interface EntryStore {
    StoredEntry read();

    void write(StoredEntry entry);

    enum Status { UNREGISTERED }
}
