/*
 * Dialog button listener that cancels the dialog rather than dismissing it, so any cancel listener
 * registered on the dialog also fires.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.brinelix.activities.WelcomeActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(WelcomeActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
