package app.ui.callbacks;

import android.view.View;

import com.brinelix.activities.SessionActivity;

import app.camera.CameraHandler;
import media.StreamToggle;

/**
 * Flips the activity's stream toggle on click and refreshes its UI
 */
public class ToggleControlListener implements View.OnClickListener {
    /** UI Activity instance */
    public final SessionActivity activity;

    public ToggleControlListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SessionActivity me = activity;
        final StreamToggle toggle = me.streamToggle;
        if (toggle != null) {
            me.prepareToggle();
            boolean wasBack = toggle.enabled;
            boolean wasSending = toggle.state == CameraHandler.STATE_SEND;
            toggle.enabled = !wasBack;
            toggle.stopCamera();
            toggle.startPreview(me, wasBack);
            if (wasSending) {
                toggle.startSend();
            }
            me.refreshToggleUi();
        }
    }
}
