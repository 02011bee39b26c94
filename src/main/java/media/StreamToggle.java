package media;

import android.hardware.Camera;

import app.camera.CameraHandler;

import com.brinelix.activities.SessionActivity;

/**
 * The camera switch over the session screen's own CameraHandler: `enabled` means the back camera is selected,
 * `state` follows the handler's state (CameraHandler.STATE_*).
 */
@SuppressWarnings("deprecation")
public class StreamToggle {
    public final CameraHandler handler;
    public boolean enabled;
    public int state;

    public StreamToggle(CameraHandler handler) {
        this.handler = handler;
        this.state = handler.state;
    }

    public void stopCamera() {
        handler.stopCamera();
        state = handler.state;
    }

    public void startPreview(SessionActivity activity, boolean wasBack) {
        handler.startPreview(activity, wasBack ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK);
        state = handler.state;
    }

    public void startSend() {
        handler.startSend();
        state = handler.state;
    }
}
