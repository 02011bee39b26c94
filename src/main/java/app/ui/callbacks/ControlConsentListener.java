package app.ui.callbacks;

import android.content.DialogInterface;
import android.util.Log;

import com.brinelix.activities.SessionActivity;

/**
 * Handles Accept/Decline action when the dialog is shown
 */
public final class ControlConsentListener implements DialogInterface.OnClickListener {
    public final int type;
    public final SessionActivity activity;
    public final int monitorIndex;

    public ControlConsentListener(SessionActivity activity, int monitorIndex, int type) {
        this.type = type;
        this.activity = activity;
        this.monitorIndex = monitorIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                Log.d("SessionActivityLog", "askToAllowControl: user accepted");
                activity.acceptControl(monitorIndex);
                break;
            case 1:
                Log.d("SessionActivityLog", "askToAllowControl: user declined");
                activity.answerControlRequest(monitorIndex, false);
                break;
            case 2:
                Log.d("SessionActivityLog", "askToShareScreen: user accepted");
                activity.answerScreenShare(monitorIndex, true);
                break;
            default:
                Log.d("SessionActivityLog", "askToShareScreen: user declined");
                activity.answerScreenShare(monitorIndex, false);
        }

    }
}
