package g1;

import com.brinelix.activities.SessionActivity;

/** Whether this device is being controlled by another participant; the screen that asked for consent. */
public final class ScreenControlState {
    public final SessionActivity activity;
    public boolean active;

    public ScreenControlState(SessionActivity activity) {
        this.activity = activity;
    }
}
