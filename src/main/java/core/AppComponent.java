package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Application-wide objects; its preferences are the default shared preferences. */
public class AppComponent {
    public SharedPreferences preferences;

    public AppComponent(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
