package u1;

import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;

import core.AppComponent;

/** Reads the app restrictions of a Mobile Device Management profile and applies them to the settings. */
public class MdmPolicyHelper {
    public final Context context;

    public MdmPolicyHelper(Context context) {
        this.context = context;
    }

    public Bundle getAppRestrictions() {
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        return manager == null ? null : manager.getApplicationRestrictions();
    }

    public boolean hasAppRestrictions(Bundle restrictions) {
        return restrictions != null && !restrictions.getString("mdm_license", "").isEmpty();
    }

    public void applyAppRestrictions(Bundle restrictions, AppComponent component) {
        SharedPreferences.Editor editor = component.preferences.edit();
        editor.putString("license_number", restrictions.getString("mdm_license", ""));
        editor.putString("username", restrictions.getString("mdm_username", ""));
        String password = restrictions.getString("mdm_password", "");
        if (!password.isEmpty() && !"none".equals(password)) {
            editor.putString("password", PasswordCodec.encode(password));
            editor.putBoolean("is_password_encoded", true);
        }
        // the server list comes from mdm_server_list, which SessionService reads itself
        editor.putBoolean("use_alternative_server", false);
        editor.putBoolean("use_msav", restrictions.getBoolean("mdm_use_msav", true));
        editor.putBoolean("use_sso", restrictions.getBoolean("mdm_use_sso", false));
        editor.apply();
    }
}
