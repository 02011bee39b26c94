/*
 * Stores a password preference in encoded form, writing it through the editor itself instead of
 * letting the preference save the raw text.
 */
package app.ui.callbacks;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.brinelix.activities.SettingsActivity;
import u1.PasswordCodec;

public class PasswordChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity settings;

    public PasswordChangeListener(SettingsActivity settingsActivity) {
        this.settings = settingsActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if(value instanceof String) {
            String newPassword = (String)value;
            // skip the write if the value did not change
            if (!settings.savedPassword.equals(newPassword)) {
                String encodedPassword = PasswordCodec.encode(newPassword);
                SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putString("password", encodedPassword);
                // The encoded value and this flag are written in the same commit, so the stored
                // password and its flag change together.
                editor.putBoolean("is_password_encoded", true);
                editor.commit();
                // The in-memory copy is updated to the encoded form that was just written.
                settings.savedPassword = encodedPassword;
            }
        }

        // Returning false stops the preference from persisting the plain value, so only the
        // encoded copy reaches storage; values that are not Strings are ignored.
        return false;
    }
}
