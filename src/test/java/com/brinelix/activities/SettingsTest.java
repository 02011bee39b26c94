package com.brinelix.activities;

import static com.brinelix.activities.WelcomeTest.app;
import static com.brinelix.activities.WelcomeTest.bindService;
import static com.brinelix.activities.WelcomeTest.click;
import static com.brinelix.activities.WelcomeTest.idle;
import static com.brinelix.activities.WelcomeTest.latestDialog;
import static com.brinelix.activities.WelcomeTest.launchWelcome;
import static com.brinelix.activities.WelcomeTest.message;
import static com.brinelix.activities.WelcomeTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.fcc.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings opened from the welcome screen, preferences clicked through the list as the user does; MDM profiles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static SettingsActivity openSettings() {
        bindService();
        return openSettings(launchWelcome("Ada"));
    }

    private static SettingsActivity openSettings(WelcomeActivity welcome) {
        welcome.findViewById(R.id.welcomeSettingsButton).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** The password SessionService hands the engine for a session. */
    private static String passwordGivenToEngine(SessionService service) {
        String[] given = new String[1];
        Session probe = new Session() {
            @Override
            public void setLicense(String licence, String user, String password) {
                given[0] = password;
            }
        };
        service.applySessionSettings(probe);
        probe.destroy();
        return given[0];
    }

    @Test
    public void settingsShowThePreferences() {
        prefs().edit().putString("license_number", "1234-5678").commit();
        SettingsActivity settings = openSettings();

        assertEquals("1234-5678", settings.findPreference("license_number").getSummary().toString());
        for (String key : new String[] {"username", "password", "use_sso", "use_alternative_server", "alternative_server",
                "use_telephone", "use_msav", "send_crashlytics", str(R.string.pref_sso_clear_key)}) {
            assertNotNull(key, settings.findPreference(key));
        }
        int count = settings.getPreferenceScreen().getPreferenceCount();
        assertTrue(settings.getPreferenceScreen().getPreference(count - 1).getSummary().toString().contains("2.4.5"));
        assertNull(settings.findPreference("mdm_configured"));
    }

    @Test
    public void newPasswordIsStoredEncodedAndTheServiceDecodesIt() {
        SettingsActivity settings = openSettings();

        tap(settings, "password");
        AlertDialog dialog = latestDialog();
        ((EditTextPreference) settings.findPreference("password")).getEditText().setText("geheim");
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        String stored = prefs().getString("password", "");
        assertNotEquals("geheim", stored);
        assertTrue(prefs().getBoolean("is_password_encoded", false));
        assertEquals("geheim", passwordGivenToEngine(bindService()));
    }

    @Test
    public void plainPasswordIsEncodedAtStartAndTheServiceDecodesIt() {
        prefs().edit().putString("password", "plain pw").commit();
        SessionService service = bindService();
        launchWelcome("Ada");

        assertTrue(prefs().getBoolean("is_password_encoded", false));
        assertNotEquals("plain pw", prefs().getString("password", ""));
        assertEquals("plain pw", passwordGivenToEngine(service));
    }

    @Test
    public void hdAudioVideoSwitchRecordsTheUsersChange() {
        SettingsActivity settings = openSettings();

        tap(settings, "use_msav");

        assertFalse(prefs().getBoolean("use_msav", true));
        assertEquals("true", prefs().getString("user_changed_msav", null));
    }

    @Test
    public void clearSsoDataAsksThenClearsTheCookies() {
        CookieManager.getInstance().setCookie("http://127.0.0.1/sso", "session=abc");
        SettingsActivity settings = openSettings();

        tap(settings, str(R.string.pref_sso_clear_key));
        AlertDialog dialog = latestDialog();
        assertEquals(str(R.string.sso_clear_data_confirm), message(dialog));
        assertNotNull(CookieManager.getInstance().getCookie("http://127.0.0.1/sso"));
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/sso"));
        assertEquals(str(R.string.sso_clear_data_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mdmProfileFillsAndLocksThePreferencesAndPasswordNoneDisablesCreate() {
        Bundle restrictions = new Bundle();
        restrictions.putString("mdm_license", "9999-0000");
        restrictions.putString("mdm_password", "none");
        shadowOf((RestrictionsManager) app().getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        bindService();
        WelcomeActivity welcome = launchWelcome("Ada");
        assertFalse(welcome.findViewById(R.id.createSession).isEnabled());
        assertEquals(str(R.string.welcome_mdm_password_none), ((TextView) welcome.findViewById(R.id.welcome_help)).getText().toString());

        SettingsActivity settings = openSettings(welcome);
        assertEquals("9999-0000", prefs().getString("license_number", ""));
        assertEquals("", prefs().getString("password", ""));
        for (String key : new String[] {"license_number", "username", "password", "use_alternative_server",
                "alternative_server", "use_msav", "use_sso"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
        assertNotNull(settings.findPreference("mdm_configured"));
    }
}
