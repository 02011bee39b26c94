package input;

/** A key event a remote controller sent to this device's shared screen. */
public final class KeyboardInputEvent {
    public final int virtualKeyCode;
    public final int flags;
    public final boolean down;
    public final boolean systemKey;
    public final int scanCode;

    public KeyboardInputEvent(int virtualKeyCode, int flags, boolean down, boolean systemKey, int scanCode) {
        this.virtualKeyCode = virtualKeyCode;
        this.flags = flags;
        this.down = down;
        this.systemKey = systemKey;
        this.scanCode = scanCode;
    }
}
