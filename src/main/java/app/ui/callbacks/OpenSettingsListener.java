/*
 * Dialog button listener that opens SettingsActivity from the welcome screen.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinelix.activities.SettingsActivity;
import com.brinelix.activities.WelcomeActivity;

public class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final WelcomeActivity activity;

    public OpenSettingsListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The welcome activity is not finished, so pressing back in settings returns to it.
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
