/*
 * Receives rendered samples as a ByteBuffer with x and y values and a sender handle.
 */
package com.brinelix.fcc;

import java.nio.ByteBuffer;

public interface DesktopRendererListener {
    void onDesktopRendererSamplesNotification(long notificationSender, ByteBuffer samples, int x, int y);
}
