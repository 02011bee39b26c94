/*
 * Native-backed desktop sharing session that hands out its input, renderer and grabber objects
 * from native code, adjusts quality and monitor selection, and sends key combinations and a reboot
 * request; listeners learn when each sub-object is set.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

public class DesktopSharing extends NativeHelper {

    private final ListenerHandler<DesktopSharingListener> listener = new ListenerHandler<>();

    // Natives
    //---------------------------------------------------------------------------------------------------------------------
    public native int             getQuality();
    public native void            setQuality(int value);
    public native void            sendAltTab();
    public native void            sendCtrlAltDel();
    public native void            sendCtrlEsc();
    public native void            reboot();

    @Override
    public native long            nativeInitialise();
    @Override
    public native void            nativeDestroy();

    /**
     * These three objects are owned by native code and their destroy methods throw, so callers
     * must not free them.
     */
    public native DesktopInput    getInput();
    public native DesktopRenderer getRenderer();
    public native DesktopGrabber  getGrabber();

    public native int             getMonitorCount();
    public native void            setMonitor(int monitor);

    public ListenerHandler<DesktopSharingListener> getListener() {
        return this.listener;
    }
}
