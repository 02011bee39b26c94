// Stand-in for firebase-installations' local.PersistedInstallationEntry.
package storage;

public interface StoredEntry {
    boolean needsNewId();

    Object toBuilder();
}
