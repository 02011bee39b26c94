/*
 * Dialog button listener that does nothing, for buttons where the dialog's own dismissal on click
 * is all that is wanted.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.brinelix.activities.WelcomeActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(WelcomeActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
