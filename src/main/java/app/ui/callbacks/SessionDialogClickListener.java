package app.ui.callbacks;

import android.content.DialogInterface;

import com.brinelix.SessionService;
import com.brinelix.activities.RemoteSessionActivity;

import b1.SessionBinder;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog button handler of the remote session: kind 0 closes the session, any other kind reboots the remote desktop
 */
public final class SessionDialogClickListener implements DialogInterface.OnClickListener {
    /** Selects the action to run */
    public final int kind;

    /** Remote session activity the action runs on */
    public final RemoteSessionActivity activity;

    public SessionDialogClickListener(RemoteSessionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int option) {
        RemoteSessionActivity me = activity;
        switch (kind) {
            case 0: {
                if (me.sessionBinder != null) {
                    dialog.cancel();
                    SessionBinder binder = me.sessionBinder;
                    SessionService service;
                    if (binder == null) {
                        service = null;
                    } else {
                        service = binder.service;
                    }
                    if (service != null) {
                        service.closeSession();
                    }
                    me.finish();
                }
                break;
            }
            default: {
                dialog.cancel();
                SessionBinder binder = me.sessionBinder;
                Intrinsics.checkNotNull(binder);
                binder.service.desktopSharing.reboot();
                break;
            }
        }
    }
}
