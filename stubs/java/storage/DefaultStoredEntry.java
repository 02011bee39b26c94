// Stand-in for firebase-installations' local.AutoValue_PersistedInstallationEntry and its Builder.
package storage;

public class DefaultStoredEntry implements StoredEntry {
    public final String id;
    public final EntryStore.Status status;

    public DefaultStoredEntry(String id, EntryStore.Status status) {
        this.id = id;
        this.status = status;
    }

    @Override
    public boolean needsNewId() {
        return id == null;
    }

    @Override
    public Object toBuilder() {
        Builder builder = new Builder();
        builder.id = id;
        builder.status = status;
        return builder;
    }

    public static class Builder {
        public String id;
        public EntryStore.Status status;

        public StoredEntry build() {
            return new DefaultStoredEntry(id, status);
        }
    }
}
