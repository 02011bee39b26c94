/*
 * Callback for a decoded frame, given the source id and its bitmap.
 */
package com.brinelix.fcc;

import android.graphics.Bitmap;

public interface VideoDecoderListener {
    void onVideoDecoderFrameGotDecoded(int sourceId, Bitmap bitmap);
}
