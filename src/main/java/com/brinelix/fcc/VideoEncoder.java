package com.brinelix.fcc;

public class VideoEncoder extends NativeHelper {
    @Override
    public native long nativeInitialise();

    @Override
    public native void nativeDestroy();

    public native boolean initialise(Video videoOutput, int nWidth, int nHeight,
            int fFramesPerSecond, boolean constantFrameRate);

    public native void encodeAndSendFrame(byte[] encodedData);

    public native void stop();
}
