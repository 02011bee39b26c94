/*
 * Native-owned renderer handle: rerender is a native call, rendered samples reach
 * DesktopRendererListener instances through the listener handler, and destroy is refused from
 * Java.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

import java.security.InvalidParameterException;

public class DesktopRenderer extends NativeHelper {
    private final static String TAG = "BrinelixDesktopRenderer";

    /**
     * Initialised after the base constructor's nativeInitialise call, so native setup cannot use
     * it.
     */
    private final ListenerHandler<DesktopRendererListener> listener = new ListenerHandler<>();

    // Natives
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public native void nativeDestroy();
    @Override
    public native long nativeInitialise();

    // Members
    //---------------------------------------------------------------------------------------------------------------------
    public native void rerender();

    public ListenerHandler<DesktopRendererListener> getListener() {
        return this.listener;
    }

    // the native side owns this object, so it must not be destroyed from Java
    @Override
    public void destroy() {
        // Always throws instead of running NativeHelper.destroy, which would call nativeDestroy a
        // second time from Java.
        throw new InvalidParameterException("DesktopRenderer has its ownership in native - here would a double free occur!");
    }

}
