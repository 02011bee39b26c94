package app.ui.callbacks;

import android.app.AlertDialog;

import com.brinelix.R;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.Session;
import com.brinelix.fragments.SessionDesktopFragment;

import app.ui.SessionFragment;

public final class InvitationDialogRunnable implements Runnable {
    public final int type;
    public final SessionActivity activity;
    public final int monitorIndex;
    public final Session session;

    public InvitationDialogRunnable(SessionActivity activity, int monitorIndex, Session session, int type) {
        this.type = type;
        this.activity = activity;
        this.monitorIndex = monitorIndex;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                SessionFragment frag = activity.currentFragment;
                if (frag instanceof SessionDesktopFragment) {
                    SessionDesktopFragment dFrag = (SessionDesktopFragment) frag;
                    boolean alreadyRequested = dFrag.shareRequested;
                    dFrag.shareRequested = false;
                    // A share the user already asked for is accepted without a dialog
                    if (alreadyRequested) {
                        activity.answerScreenShare(monitorIndex, true);
                        return;
                    }
                }

                int sessionId = session.getSessionId();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setTitle(R.string.screensharing_invitation_title);
                builder.setMessage(activity.getString(R.string.screensharing_invitation_message, sessionId));
                builder.setPositiveButton(android.R.string.yes, new ControlConsentListener(activity, monitorIndex, 2));
                builder.setNegativeButton(R.string.reject, new ControlConsentListener(activity, monitorIndex, 3));
                builder.show();
                break;
            }
            default: {
                int sessionId = session.getSessionId();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setTitle(R.string.screen_control_invitation_title);
                builder.setMessage(activity.getString(R.string.screen_control_invitation_message, sessionId));
                builder.setPositiveButton(android.R.string.yes, new ControlConsentListener(activity, monitorIndex, 0));
                builder.setNegativeButton(R.string.reject, new ControlConsentListener(activity, monitorIndex, 1));
                builder.show();
            }
        }

    }
}
