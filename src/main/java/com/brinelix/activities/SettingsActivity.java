/*
 * Builds a single-pane settings screen from four preference XML files and attaches listeners for
 * the password, media-flag, crash-report and SSO-clear entries. The last preference on the screen
 * shows version and build text, and three text preferences have their summaries bound to their
 * current values. Each time the screen resumes, MDM app restrictions are checked. When
 * restrictions are present they are applied to the application component and the preferences they
 * control are locked. When none are present, the "mdm_configured" entry is removed.
 */
package com.brinelix.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.util.Log;

import app.ui.callbacks.MsavFlagListener;
import app.ui.callbacks.PasswordChangeListener;
import app.ui.callbacks.CrashReportsListener;
import app.ui.callbacks.SsoClearClickListener;

import com.brinelix.BrinelixApplication;
import com.brinelix.R;
import com.brinelix.fcc.Session;

import java.util.Date;
import java.util.List;

import core.AppComponent;
import u1.MdmPolicyHelper;

public class SettingsActivity extends PreferenceActivity {


    /**
     * The stored password as read in onPostCreate, with "" if none is saved; it stays empty before
     * then.
     */
    public String savedPassword = "";


    /**
     * A single shared listener instance serves every preference bound through
     * bindPreferenceSummary.
     */
    public static Preference.OnPreferenceChangeListener summaryChangeListener = new PreferenceSummaryListener();
    /**
     * The default shared preferences; this stays null until onPostCreate runs.
     */
    public SharedPreferences preferences;

    /**
     * Shows the preference's value as its summary; for list preferences the
     * entry belonging to the value is shown.
     */
    static class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // For a list preference, the value is looked up among its entry values and the
            // matching display entry is shown. For example, a value equal to the second entry
            // value shows the second entry label, and a value with no match clears the summary.
            // Returning true lets the new value be stored.
            String stringValue = value.toString();
            CharSequence summary = stringValue;
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                summary = index >= 0 ? listPreference.getEntries()[index] : null;
            }
            preference.setSummary(summary);
            return true;
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Forcing single-pane keeps the screen built in onPostCreate instead of a headers list.
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        PreferenceCategory category = new PreferenceCategory(this);
        category.setTitle(getText(R.string.pref_license_information));
        // The XML files are added in this order, and it sets the order on screen; the version
        // summary below depends on pref_miscellaneous being added last.
        addPreferencesFromResource(R.xml.pref_login);

        category = new PreferenceCategory(this);
        category.setTitle(getText(R.string.pref_communication));
        getPreferenceScreen().addPreference(category);
        addPreferencesFromResource(R.xml.pref_communication);

        category = new PreferenceCategory(this);
        category.setTitle(getText(R.string.pref_multimedia));
        getPreferenceScreen().addPreference(category);
        addPreferencesFromResource(R.xml.pref_multimedia);

        category = new PreferenceCategory(this);
        category.setTitle(getText(R.string.pref_miscellaneous));
        getPreferenceScreen().addPreference(category);
        addPreferencesFromResource(R.xml.pref_miscellaneous);

        // This must run after the XML is loaded, because the findPreference calls that follow
        // expect these keys to exist.
        this.savedPassword = preferences.getString("password", "");
        EditTextPreference editText = (EditTextPreference) findPreference("password");
        editText.setOnPreferenceChangeListener(new PasswordChangeListener(this));

        CheckBoxPreference useMsav = (CheckBoxPreference) findPreference("use_msav");
        useMsav.setOnPreferenceChangeListener(new MsavFlagListener(this));

        CheckBoxPreference useCrashlytics = (CheckBoxPreference) findPreference("send_crashlytics");
        useCrashlytics.setOnPreferenceChangeListener(new CrashReportsListener(this));

        Preference preference = findPreference(getString(R.string.pref_sso_clear_key));
        preference.setOnPreferenceClickListener(new SsoClearClickListener(this));

        // Index count-1 picks whatever preference was added last.
        Preference last = getPreferenceScreen().getPreference(getPreferenceScreen().getPreferenceCount()-1);

        try
        {
            // The fixed epoch-millisecond value is formatted in the device's medium date style.
            String releaseDate = DateFormat.getMediumDateFormat(this).format(new Date(1699449181042L));
            last.setSummary(getText(R.string.pref_version) + " 2.4.5 (" + Session.getSourceRevision() + ") " + getText(R.string.pref_build) + " " + releaseDate);
        }
        catch (Exception ex)
        {
            // If building the version text fails, only a warning is logged and the screen still
            // opens.
            Log.w("BrinelixSettingsAct", new StringBuilder("could not get compile time, ex:").append(ex.getMessage()).toString());
        }
        // Bind the summaries of these preferences to their values. When their
        // values change, their summaries are updated to reflect the new value.
        bindPreferenceSummary(findPreference("license_number"));
        // Each bound value is read as a String with "" as the default.
        bindPreferenceSummary(findPreference("username"));
        bindPreferenceSummary(findPreference("alternative_server"));

    }

    @Override
    public void onResume()
    {
        super.onResume();

        MdmPolicyHelper hlp = new MdmPolicyHelper(this);
        Bundle appRestrictions = hlp.getAppRestrictions();
        // Restrictions are read on every resume, so a policy change takes effect the next time the
        // screen is shown.
        final boolean policiesActive = hlp.hasAppRestrictions(appRestrictions);
        PreferenceScreen screen = getPreferenceScreen();
        if (policiesActive) {
            BrinelixApplication appMgr = (BrinelixApplication) getApplication();

            // The component is created lazily here because applyAppRestrictions needs one.
            if (appMgr.component == null) {
                appMgr.component = new AppComponent(appMgr.getApplicationContext());
            }
            hlp.applyAppRestrictions(appRestrictions, appMgr.component);


            // settings controlled by the MDM policy cannot be changed by the user
            Preference[] allPreferences = { findPreference("license_number"),findPreference("username"), findPreference("password"), findPreference("use_alternative_server"), findPreference("alternative_server"), findPreference("use_msav")
                    , findPreference("use_sso")};
            // Null entries are skipped because a key may be absent from the loaded XML; locked
            // entries can be neither edited nor selected.
            for (Preference p : allPreferences) {
                if (p != null) {
                    p.setEnabled(false);
                    p.setSelectable(false);
                }
            }
        } else {
            if (screen != null) {
                // The entry is removed only if it is still on the screen, so repeated resumes do
                // nothing more once it is gone.
                Preference p = findPreference("mdm_configured");
                if (p != null)
                    screen.removePreference(p);
            }
        }
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryChangeListener
     */
    public static void bindPreferenceSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryChangeListener.onPreferenceChange(preference,PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * An empty header list matches the single-pane mode set by onIsMultiPane.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<PreferenceActivity.Header> list) {}

}
