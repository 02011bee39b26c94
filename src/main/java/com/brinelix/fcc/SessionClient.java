/*
 * Immutable snapshot of one session participant, built from all eleven values in the constructor
 * and never changed afterwards. Role checks compare the single permission code with the moderator,
 * active and passive constants, while video, audio and chat rights are bits of
 * communicationPermissions tested with Session's permission masks. equals and hashCode cover the
 * same eleven fields, so two snapshots of one client that differ in any value compare unequal.
 */
package com.brinelix.fcc;

public class SessionClient {
    /**
     * Role codes are exclusive values, not bits; permission holds one code, and any code other
     * than these three makes all three role checks false.
     */
    public final static int PERMISSION_MODERATOR = 1;
    public final static int PERMISSION_ACTIVE = 2;
    public final static int PERMISSION_PASSIVE = 3;

    private final int id;
    private final String name;
    private final int permission;
    private final boolean controlling;
    private final boolean controlled;
    private final boolean muted;
    private final boolean parked;
    private final boolean sharingDesktop;
    private final boolean canShareDesktop;
    private final boolean canControlDesktop;
    /**
     * Bit mask built from Session.VIDEO_PERMISSION, AUDIO_PERMISSION and CHAT_PERMISSION.
     */
    private final int communicationPermissions;

    public SessionClient(int id, String name, int permission,
            boolean controlling, boolean controlled, boolean muted,
            boolean parked, boolean sharingDesktop, boolean canShareDesktop,
            boolean canControlDesktop, int communicationPermissions) {
        this.id = id;
        this.name = name;
        this.permission = permission;
        this.controlling = controlling;
        this.controlled = controlled;
        this.muted = muted;
        this.parked = parked;
        this.sharingDesktop = sharingDesktop;
        this.canShareDesktop = canShareDesktop;
        this.canControlDesktop = canControlDesktop;
        this.communicationPermissions = communicationPermissions;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getPermission() {
        return this.permission;
    }

    /**
     * Tests for equality with the active code, so a moderator (1) or passive client (3) returns
     * false here.
     */
    public boolean isActive() {
        return this.permission == PERMISSION_ACTIVE;
    }

    public boolean isPassive() {
        return this.permission == PERMISSION_PASSIVE;
    }

    /**
     * True only for PERMISSION_MODERATOR (1).
     */
    public boolean isMaster() {
        return this.permission == PERMISSION_MODERATOR;
    }

    public boolean isControlling() {
        return this.controlling;
    }

    public boolean isParked() {
        return this.parked;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public boolean isControlled() {
        return this.controlled;
    }

    public boolean isSharingDesktop() {
        return this.sharingDesktop;
    }

    public boolean isCanShareDesktop() {
        return this.canShareDesktop;
    }

    public boolean isCanControlDesktop() {
        return this.canControlDesktop;
    }

    /**
     * Example: a mask of 6 has bits 2 and 4 set, so this returns false while isAudioAllowed and
     * isChatAllowed return true.
     */
    public boolean isVideoAllowed() {
        return (this.communicationPermissions & Session.VIDEO_PERMISSION) != 0;
    }

    public boolean isAudioAllowed() {
        return (this.communicationPermissions & Session.AUDIO_PERMISSION) != 0;
    }

    public boolean isChatAllowed() {
        return (this.communicationPermissions & Session.CHAT_PERMISSION) != 0;
    }

    @Override
    public String toString() {
        return "SessionClient [id=" + this.id + ", name=" + this.name
                + ", permission=" + this.permission + ", controlling="
                + this.controlling + ", controlled=" + this.controlled
                + ", muted=" + this.muted + ", parked=" + this.parked
                + ", sharingDesktop=" + this.sharingDesktop
                + ", canShareDesktop=" + this.canShareDesktop
                + ", canControlDesktop=" + this.canControlDesktop
                + ", isAudioAllowed=" + isAudioAllowed()
                + ", isVideoAllowed=" + isVideoAllowed() + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // speedup a bit :)
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Comparing exact classes instead of using instanceof means an instance of a subclass
        // never equals a SessionClient, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        SessionClient other = (SessionClient) obj;
        if (canControlDesktop != other.canControlDesktop)
            return false;
        if (canShareDesktop != other.canShareDesktop)
            return false;
        if (controlled != other.controlled)
            return false;
        if (controlling != other.controlling)
            return false;
        if (id != other.id)
            return false;
        if (muted != other.muted)
            return false;
        if (parked != other.parked)
            return false;
        // name may be null: two null names count as equal, and a null name never equals a non-null
        // one.
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (permission != other.permission)
            return false;
        if (sharingDesktop != other.sharingDesktop)
            return false;
        if (communicationPermissions != other.communicationPermissions)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal clients get equal hash codes;
        // Objects.hash accepts a null name.
        return java.util.Objects.hash(id, name, permission, controlling, controlled, muted, parked, sharingDesktop,
                canShareDesktop, canControlDesktop, communicationPermissions);
    }
}
