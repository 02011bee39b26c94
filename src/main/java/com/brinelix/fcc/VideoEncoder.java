/*
 * Native video encoder: initialise sets frame size, orientation and camera facing for a Video
 * output, raw frames go to encodeAndSendFrame, and stop ends encoding.
 */
package com.brinelix.fcc;

public class VideoEncoder extends NativeHelper {
    @Override
    public native long nativeInitialise();

    @Override
    public native void nativeDestroy();

    public native boolean initialise(Video videoOutput, int width, int height,
            int orientation, boolean backFacing);

    public native void encodeAndSendFrame(byte[] frame);

    public native void stop();
}
