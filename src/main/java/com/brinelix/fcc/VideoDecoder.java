/*
 * Native video decoder for one client's stream, paired with a Java Bitmap that holds decoded
 * pixels and a listener handler for frame notifications.
 */
package com.brinelix.fcc;

import android.graphics.Bitmap;

import com.brinelix.util.ListenerHandler;

public class VideoDecoder extends NativeHelper {
    private final ListenerHandler<VideoDecoderListener> listener = new ListenerHandler<VideoDecoderListener>();
    /**
     * Stays 0 until setClientId is called.
     */
    private int clientId;
    public Bitmap bitmap;

    @Override
    public native long nativeInitialise();

    @Override
    public native void nativeDestroy();

    public native int getWidth();

    public native int getHeight();

    public native void lock();

    public native void unlock();

    /**
     * ARGB_8888 takes four bytes per pixel, so 320 by 240 allocates 307,200 bytes; each call
     * replaces the public bitmap field with a new bitmap.
     */
    public void createBitmap(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ListenerHandler<VideoDecoderListener> getListener() {
        return listener;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

}
