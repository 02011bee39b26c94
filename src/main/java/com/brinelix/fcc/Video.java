/*
 * Java side of the native video module: native methods manage its lifecycle, detach it and expose
 * decoders, either all in a TreeMap keyed by Integer or one for a given client id. The preview and
 * send switches and the last used camera index are held only in Java fields that the setters log
 * and store. Listeners registered through getListener receive ClientStartsStreamingArgument values
 * that pair a client id with the decoder for its stream.
 */
package com.brinelix.fcc;

import android.util.Log;

import com.brinelix.util.ListenerHandler;

import java.util.TreeMap;

public class Video extends NativeHelper {
    private static final String TAG = "BrinelixFccVideo";
    public static final int VIDEO_WIDTH = 320;
    public static final int VIDEO_HEIGHT = 240;

    private boolean previewEnabled = false;
    private boolean sendEnabled = false;
    /**
     * -1 means no camera has been recorded yet; setLastCameraUsed stores any int without checking
     * it.
     */
    private int lastCameraUsed = -1;
    private final ListenerHandler<VideoListener> listener = new ListenerHandler<VideoListener>();

    /**
     * Fields are set only in the constructor and exposed only through getters, so an argument does
     * not change after it is built.
     */
    public static class ClientStartsStreamingArgument {
        private VideoDecoder decoder;
        private int clientId;

        public ClientStartsStreamingArgument(int clientId, VideoDecoder decoder) {
            super();
            this.clientId = clientId;
            this.decoder = decoder;
        }

        public int getClientId() {
            return clientId;
        }

        public VideoDecoder getDecoder() {
            return decoder;
        }
    }

    @Override
    public native long nativeInitialise();

    @Override
    public native void nativeDestroy();

    public native void detach();

    public native TreeMap<Integer, VideoDecoder> getDecoders();

    public native VideoDecoder getClientDecoder(int nClientId);

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        Log.i(TAG, "setPreviewEnabled:" + previewEnabled);
        this.previewEnabled = previewEnabled;
    }

    public boolean isSendEnabled() {
        return sendEnabled;
    }

    public void setSendEnabled(boolean sendEnabled) {
        Log.i(TAG, "setSendEnabled:" + sendEnabled);
        this.sendEnabled = sendEnabled;
    }

    public ListenerHandler<VideoListener> getListener() {
        return listener;
    }

    public void setLastCameraUsed(int lastCameraUsed) {
        this.lastCameraUsed = lastCameraUsed;
    }

    public int lastCameraUsed() {
        return lastCameraUsed;
    }
}
