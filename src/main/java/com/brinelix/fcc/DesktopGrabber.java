/*
 * Bridges captured screen frames and input events between Java and a native grabber.
 * updateScreenData pulls the newest frame from the session service's ScreenShareController,
 * reached through a weakly held SessionActivity, and pushes its first plane to native code via
 * setScreenImageData; onMouseInput and onKeyboardInput wrap input values into events for the
 * registered DesktopGrabberListener. Native code owns the instance, so Java-side destroy is
 * refused.
 */
package com.brinelix.fcc;

import android.app.Activity;
import android.util.Log;

import com.brinelix.SessionService;
import com.brinelix.activities.SessionActivity;

import input.MouseInputEvent;

import input.KeyboardInputEvent;

import j1.ScreenShareController;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class DesktopGrabber extends NativeHelper {
    private static final String TAG = "DesktopGrabber";
    private DesktopGrabberListener grabberListener;
    /**
     * Weak so the grabber does not keep a finished activity alive; updateScreenData returns false
     * once it is cleared.
     */
    public WeakReference<SessionActivity> imageProviderRef;

    public void setScreenImageProvider(Activity imageProvider) {
        // The cast throws ClassCastException for any Activity that is not a SessionActivity; this
        // must run before updateScreenData, which dereferences the reference without a null check.
        this.imageProviderRef = new WeakReference<>((SessionActivity) imageProvider);
    }

    public boolean updateScreenData() {
        SessionActivity sessionActivity = this.imageProviderRef.get();
        if (sessionActivity == null) {
            return false;
        }

        SessionService sessionService = sessionActivity.getSessionService();
        if (sessionService == null) {
            Log.d("SessionActivityLog", "startScreenSharing: can't updateScreenData(), no session service");
            return false;
        }

        ScreenShareController screenShareController = sessionService.getScreenControl();
        // Frame data goes to the activity's desktopGrabber field, which may be a different
        // instance from this one.
        DesktopGrabber desktopGrabber = sessionActivity.desktopGrabber;
        if (screenShareController == null || desktopGrabber == null) {
            return false;
        }

        // The controller's monitor is held while its flags are checked, cleared and the buffer
        // read, so code locking the same controller cannot swap the image midway.
        synchronized (screenShareController) {
            if (!screenShareController.imageAvailable) {
                // no new image since the last update
                return false;
            }

            ByteBuffer byteBuffer = null;
            if (screenShareController.capturing && screenShareController.imageAvailable && screenShareController.image != null && !screenShareController.stopping) {
                // Cleared before the buffer is fetched, so a frame whose buffer access throws is
                // still consumed and the call returns false.
                screenShareController.imageAvailable = false; // the current image is consumed now
                try {
                    byteBuffer = screenShareController.image.getPlanes()[0].getBuffer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (byteBuffer != null) {

                int width     = screenShareController.width;
                int height    = screenShareController.height;
                // Size passed to native is rowStride * height; e.g. a stride of 4352 bytes and
                // height 1080 give 4,700,160 bytes, which includes any row padding beyond the
                // visible width.
                int rowStride = screenShareController.image != null ? screenShareController.image.getPlanes()[0].getRowStride() : 0;

                desktopGrabber.setScreenImageData(byteBuffer, rowStride * height, rowStride, width, height);
                return true;
            }
            else {
                return false;
            }
        }
    }

    // TRACE()
    //---------------------------------------------------------------------------------------------------------------------
    public native void setTraceDir(String traceDir);

    // Natives
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public native long nativeInitialise();
    @Override
    public native void nativeDestroy();

    // Callbacks
    //---------------------------------------------------------------------------------------------------------------------
    public void onMouseInput(int x, int y, boolean left, boolean right, boolean middle, int wheelDelta, int flags) {
        // Events are dropped when no listener is set.
        MouseInputEvent mouseInputEvent = new MouseInputEvent(x, y, left, right, middle, wheelDelta, flags);
        if (this.grabberListener != null) {
            this.grabberListener.onMouseInput(mouseInputEvent);
        }
    }

    /**
     * Any IOException from the listener propagates to the caller.
     */
    public void onKeyboardInput(int virtualKeyCode, int flags, boolean down, boolean systemKey, int scanCode) throws IOException {
        KeyboardInputEvent keyboardInputEvent = new KeyboardInputEvent(virtualKeyCode, flags, down, systemKey, scanCode);
        if (this.grabberListener != null) {
            this.grabberListener.onKeyboardInput(keyboardInputEvent);
        }
    }

    public native void setScreenImageData(ByteBuffer buffer, int bufferSize, int stride, int width, int height);

    // Members
    //---------------------------------------------------------------------------------------------------------------------
    public void setGrabberListener(DesktopGrabberListener grabberListener) {
        this.grabberListener = grabberListener;
    }

    // the native side owns this object, so it must not be destroyed from Java
    @Override
    public void destroy() {
        // Overrides NativeHelper.destroy, which would call nativeDestroy; it always throws so Java
        // cannot free the native object a second time.
        throw new InvalidParameterException("DesktopRenderer has its owner ship in native - here would a double free occur!");
    }

}
