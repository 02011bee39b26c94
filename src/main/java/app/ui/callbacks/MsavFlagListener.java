/*
 * Records in shared preferences that the user has changed the msav setting, by writing
 * user_changed_msav once.
 */
package app.ui.callbacks;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.brinelix.activities.SettingsActivity;

public class MsavFlagListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity settings;
    public MsavFlagListener(SettingsActivity settingsActivity) {
        this.settings = settingsActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // mark the first time the user changes this setting
        String currentValue = settings.preferences.getString("user_changed_msav", null);
        // Null means the key was never written; after it is set to "true", later changes leave it
        // alone. commit() writes synchronously before returning.
        if(currentValue == null) {
            SharedPreferences.Editor editor = settings.preferences.edit();
            editor.putString("user_changed_msav", "true");
            editor.commit();
        }
        // Returning true lets the preference save its own new value.
        return true;
    }
}
