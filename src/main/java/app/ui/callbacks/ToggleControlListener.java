package app.ui.callbacks;

import android.view.View;

import com.brinelix.activities.SessionActivity;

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
        final StreamToggle ss = me.streamToggle;
        if (ss != null) {
            me.prepareToggle();
            boolean curState = ss.enabled;
            boolean snd = ss.state == 3;
            ss.enabled = !curState;
            ss.stopCamera();
            ss.startPreview(me, curState);
            if (snd) {
                ss.startSend();
            }
            me.refreshToggleUi();
        }
    }
}
