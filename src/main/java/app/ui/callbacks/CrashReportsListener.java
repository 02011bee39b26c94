/*
 * Reacts to a crash-report preference change: when the new value is Boolean true, Crashlytics
 * reports not yet sent are deleted.
 */
package app.ui.callbacks;

import android.preference.Preference;

import com.brinelix.activities.SettingsActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReportsListener implements Preference.OnPreferenceChangeListener {
    public CrashReportsListener(SettingsActivity settingsActivity) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if(value instanceof Boolean) {
            if((Boolean)value) {
                FirebaseCrashlytics.getInstance().deleteUnsentReports();
            }
        }
        // Returning true lets the preference store the new value whatever it is.
        return true;
    }
}
