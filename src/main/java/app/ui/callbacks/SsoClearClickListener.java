package app.ui.callbacks;

import android.app.AlertDialog;
import android.preference.Preference;

import com.brinelix.R;
import com.brinelix.activities.SettingsActivity;

/** Asks before the stored single sign-on data (cookies) is cleared. */
public class SsoClearClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity settings;

    public SsoClearClickListener(SettingsActivity settingsActivity) {
        this.settings = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(settings)
                .setTitle(preference.getTitle())
                .setMessage(R.string.sso_clear_data_confirm)
                .setPositiveButton(android.R.string.ok, new ActionClickListener(settings))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
