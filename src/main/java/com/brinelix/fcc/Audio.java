/*
 * Java face of a native audio object: volume, Opus state and PCM encoding are native calls, and
 * audio events reach registered AudioListener instances through the listener handler.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

import java.nio.ByteBuffer;

public class Audio extends NativeHelper
{
    /**
     * Bundles a client id, a byte array and a separate size; getData returns the stored array
     * itself rather than a copy.
     */
    public static class SamplesNotificationArgument
    {
        private int    clientId;
        private byte[] data;
        private int size;

        public SamplesNotificationArgument(int clientId, byte[] data, int size) {
            this.clientId = clientId;
            this.data     = data;
            this.size     = size;
        }

        public int getClientId() {
            return this.clientId;
        }

        public byte[] getData() {
            return this.data;
        }

        public int getSize() {
            return this.size;
        }
    }

    /**
     * Assigned only after the NativeHelper constructor has run nativeInitialise, so anything
     * native initialisation does through getListener would see null here.
     */
    private final ListenerHandler<AudioListener> listener = new ListenerHandler<>();

    public native boolean isOpusEnabled();
    public native int     getMicrophoneVolume();
    public native void    setMicrophoneVolume(int value);

    public native void    encodeAndSend(ByteBuffer pcmBuffer, int sampleCount);

    @Override
    public native long nativeInitialise();
    @Override
    public native void nativeDestroy();

    public ListenerHandler<AudioListener> getListener() {
        return listener;
    }
}
