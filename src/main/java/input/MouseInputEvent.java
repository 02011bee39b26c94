package input;

/** A mouse event a remote controller sent to this device's shared screen. */
public final class MouseInputEvent {
    public final int x;
    public final int y;
    public final boolean left;
    public final boolean right;
    public final boolean middle;
    public final int wheelDelta;
    public final int flags;

    public MouseInputEvent(int x, int y, boolean left, boolean right, boolean middle, int wheelDelta, int flags) {
        this.x = x;
        this.y = y;
        this.left = left;
        this.right = right;
        this.middle = middle;
        this.wheelDelta = wheelDelta;
        this.flags = flags;
    }
}
