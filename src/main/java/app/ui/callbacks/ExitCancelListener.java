package app.ui.callbacks;

import android.content.DialogInterface;

import com.brinelix.activities.SessionActivity;

/**
 * Listener for onSessionServiceSessionDestroyed call-back, to handle cancelling the dialog
 */
public class ExitCancelListener implements DialogInterface.OnCancelListener {
    /** UI Activity instance */
    public final SessionActivity activity;

    public ExitCancelListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SessionActivity.exitSession(activity);
    }
}
