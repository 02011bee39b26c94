/*
 * Sends mouse, key and key-combination input through native calls on the object the base
 * constructor created; native code owns it, so Java-side destroy is refused.
 */
package com.brinelix.fcc;

import java.security.InvalidParameterException;

public class DesktopInput extends NativeHelper {

    public native void sendMouseButton(int button, boolean withShift);
    public native void sendMouseMovement(float x, float y, int dx, boolean absolute);
    /**
     * Overload distinct from sendMouseButton(int, boolean): this one carries press state and
     * coordinates.
     */
    public native void sendMouseButton(int button, boolean pressed, int x, int y);
    public native void sendAltTab();
    public native void sendCtrlAltDel();
    public native void sendCtrlEsc();
    public native void sendKey(int vkCode);
    public native void sendShift(boolean isKeyDown);
    public native void sendControl(boolean isKeyDown);
    public native void sendAlt(boolean isKeyDown);
    public native void sendSuper(boolean isKeyDown);
    public native void sendSpecialKey(int vkCode);
    public native void sendRaw(int a, int b, int c, int d, int e);
    /**
     * Takes a caller-supplied int array instead of returning a value.
     */
    public native void getRemoteCursorPosition(int[] cursorPos);
    public native void startTaskMgr();

    @Override public native long nativeInitialise();
    @Override public native void nativeDestroy();

    @Override
    public void destroy() {
        // Always throws, since the base destroy would call nativeDestroy from Java on a natively
        // owned object.
        throw new InvalidParameterException("ownership of DesktopInput is with native! native side calls destroy");
    }
}
