package app.ui.callbacks;

import com.brinelix.activities.RemoteManagerActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable that shows an alert for the given codes through the activity's alert helper
 */
public final class ManagerAlertRunnable implements Runnable {
    public final RemoteManagerActivity activity;
    public final int primaryCode;
    public final int secondaryCode;

    public ManagerAlertRunnable(RemoteManagerActivity activity, int primaryCode, int secondaryCode) {
        this.activity = activity;
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
    }

    @Override
    public final void run() {
        androidx.appcompat.widget.AlertHelper alertHelper = activity.alertHelper;
        if (alertHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alertHelper");
            throw null;
        } else {
            alertHelper.showSessionError(primaryCode, secondaryCode, false);
        }
    }
}
