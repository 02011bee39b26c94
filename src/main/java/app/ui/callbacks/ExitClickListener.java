package app.ui.callbacks;

import android.content.DialogInterface;

import com.brinelix.activities.SessionActivity;

/**
 * Listener for onSessionServiceSessionDestroyed call-back, to handle the positive button press on dialog
 */
public class ExitClickListener implements DialogInterface.OnClickListener {
    /** UI Activity instance */
    public final SessionActivity activity;

    public ExitClickListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SessionActivity.exitSession(activity);
    }
}
