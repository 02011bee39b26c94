/*
 * Runs the welcome screen. It reads a session name, binds to SessionService and starts one of
 * three flows by sending the service an intent: create a session, join one by number, or open a
 * remote manager session. The activity registers itself as a listener on the service, on the
 * session and on the remote session forwarder. Callbacks that may arrive off the UI thread are
 * re-posted onto it before they touch views or dialogs. The flags waitingForSession, joinPending
 * and remoteManagerMode record which flow is running and decide whether onStop unbinds, which
 * errors are shown and where navigation goes. SSO logins put an SsoFragment on the back stack, and
 * back presses and login results pop it.
 */
package com.brinelix.activities;

import a4.RootChecker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AlertHelper;

import b1.SessionBinder;
import b1.SessionEventListener;

import app.ui.callbacks.ApplyFlagRunnable;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.CancelDialogListener;
import app.ui.callbacks.NoOpDialogListener;
import app.ui.callbacks.OpenSettingsListener;
import app.ui.callbacks.RunnableTask;
import app.ui.callbacks.SessionIdDialogListener;
import app.ui.callbacks.SessionTaskRunnable;
import app.ui.callbacks.ShowSessionFragmentTask;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.fcc.FccLog;
import com.brinelix.fcc.RemoteSessionListener;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.InvalidParameterException;

import app.ui.SsoFragment;
import app.ui.WelcomeFragment;

import u1.MdmPolicyHelper;
import u1.PasswordCodec;
import u1.SessionStatusListener;

public class WelcomeActivity extends BaseActivity  implements ServiceConnection, SessionListener, RemoteSessionListener, SessionEventListener, SessionStatusListener
{
    public static final int MODE_NONE = 0;

    /**
     * Loads the native library named fcc when the class is initialized, so it is present before
     * onCreate or any callback runs; if it cannot be found, class initialization fails with
     * UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("fcc");
    }

    /**
     * Set in onServiceConnected and cleared in onStop; while it is null the button handlers throw
     * and most callbacks skip their service calls.
     */
    public SessionBinder sessionBinder = null;
    /**
     * Set by startSessionService and cleared in onStart, onStop and onSessionClosed; while true,
     * the remote-manager-not-allowed login error shows no dialog.
     */
    public boolean joinPending = false;
    public boolean waitingForSession = false; // true after a session was created and is waiting for another client
    /**
     * True only after onButtonRemoteManager; onSessionOpenResult ignores the password-needed
     * result while it is set.
     */
    public boolean remoteManagerMode = false;
    public boolean skipBackStack;
    /**
     * Assigned by handleSsoLogin; onBackPressed uses its web view history, and login results pop
     * it when it is visible.
     */
    public SsoFragment ssoFragment;

    /**
     * Together with sessionName, read by joinSessionById as the session number and name passed to
     * startSessionService.
     */
    public int sessionId;
    public String sessionName;
    /**
     * Re-read from the use_sso preference on each onResume, default false; it changes the
     * credential check, whether onSessionCreated shows a fragment, and whether login results pop
     * the SSO fragment.
     */
    public boolean useSso = false;
    /**
     * Created in onCreate, before any callback can use it for session, display and network
     * dialogs.
     */
    public AlertHelper errorHelper;
    /**
     * Looked up in onStart together with createSessionButton; setMdmPasswordMode does nothing
     * while either of them is null.
     */
    public TextView helpTextView;
    public Button createSessionButton;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        errorHelper = new AlertHelper(this, this);

        // Turn use_msav on at first start, and after an update unless the user changed it
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key gives -1, which the code treats as the first start of the app.
        int lastKnownVersionCode = prefs.getInt("_version_code_", -1);
        // Compared with the stored version code so that the block below runs once for each change
        // of version.
        int currentVersionCode = 71;
        if (currentVersionCode != lastKnownVersionCode)
        {
            boolean firstStart = lastKnownVersionCode == -1;
            // Upgrade path. With a stored 70 and a current 71, use_msav is forced to true unless
            // user_changed_msav holds a string; a stored 72 (a downgrade) only has 71 written
            // back.
            if (!firstStart && currentVersionCode > lastKnownVersionCode)
            {
                String userChangedMsav = prefs.getString("user_changed_msav", null);
                if (userChangedMsav == null) // default is null, so not changed by the user
                    prefs.edit().putBoolean("use_msav", true).apply();
            }
            // Storing the current code stops the migration from running again on later starts of
            // the same version.
            prefs.edit().putInt("_version_code_", currentVersionCode).apply();
            // On first start use_msav is written with commit, which is synchronous, rather than
            // apply.
            if (firstStart)
            {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("use_msav", true);
                edit.commit();
            }
        }
        SharedPreferences app_prefs = getAppManager().preferences;

        // encode initial password
        boolean is_password_encoded = app_prefs.getBoolean("is_password_encoded", false);
        // Runs until a non-empty password has been encoded. An empty password leaves the flag
        // false, so a password entered later is encoded on the next onCreate.
        if (!is_password_encoded)
        {
            String password = app_prefs.getString("password", "");
            if (!password.isEmpty())
            {
                // The encoded value replaces the plain one under the same key. The flag is written
                // only after that, so later starts never encode an already encoded value twice.
                String encoded_pw = PasswordCodec.encode(password);
                SharedPreferences.Editor edit = getAppManager().preferences.edit();
                edit.putString("password", encoded_pw);
                edit.apply();
                SharedPreferences.Editor flagEdit = getAppManager().preferences.edit();
                flagEdit.putBoolean("is_password_encoded", true);
                flagEdit.apply();
            }
        }
        // Logging is configured from two preference flags, both defaulting to false.
        FccLog.initLogging(app_prefs.getBoolean(FccLog.PREF_LOG_DEFAULT_ENABLED, false), app_prefs.getBoolean(FccLog.PREF_LOG_VERBOSE_ENABLED, false));

        setContentView(R.layout.activity_welcome);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second WelcomeFragment.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new WelcomeFragment()).commit();
        }
    }


    @SuppressWarnings ("unused")
    public void onButtonCreate(View target)
    {
        // With SSO only a license number is required; otherwise both license and password are. For
        // example, useSso false, license set and password empty gives credentialsMissing true, so
        // a dialog opens and no service is started.
        boolean licenseEmpty = getAppManager().preferences.getString("license_number", "").isEmpty();
        boolean credentialsMissing;
        if (useSso)
            credentialsMissing = licenseEmpty;
        else
        {
            boolean passwordEmpty = getAppManager().preferences.getString("password", "").isEmpty();
            credentialsMissing = licenseEmpty || passwordEmpty;
        }

        if (credentialsMissing)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
            builder.setCancelable(true);
            builder.setTitle(getText(R.string.welcome_enter_credentials_title));
            // The message differs between SSO and password mode; after the dialog is shown the
            // method returns without touching the service.
            builder.setMessage(getText(useSso ? R.string.welcome_enter_licence : R.string.welcome_enter_credentials));
            builder.setPositiveButton(getText(R.string.welcome_enter_credentials_settings), new OpenSettingsListener(this));
            builder.setNegativeButton(getText(R.string.welcome_enter_credentials_cancel), new NoOpDialogListener(this));
            builder.show();
            return;
        }

        // getSessionName returns null for a blank name, after marking the field with an error, so
        // nothing is started.
        String name = getSessionName();
        if (name == null)
        {
            return;
        }
        // A bound service is a precondition of every start button; InvalidParameterException is
        // unchecked and ends this click with an exception.
        if (sessionBinder == null)
        {
            throw new InvalidParameterException("not connected to session service!");
        }
        // Set before startService so that onStop keeps the binding, and so that
        // onSessionClientJoined knows this device created the session.
        waitingForSession = true;
        remoteManagerMode = false;
        setJoinUiVisible(false);

        // Only the name extra is sent, unlike the join flow, which adds password and sessionId,
        // and the remote manager flow, which adds forRemoteManager.
        final Intent intent = new Intent(this, SessionService.class);
        intent.putExtra("name", name);
        startService(intent);
    }


    @SuppressLint ("SetTextI18n")
    @SuppressWarnings ("unused")
    public void onButtonJoin(View target)
    {
        // Same name check and binding precondition as onButtonCreate.
        String name = getSessionName();
        if (name == null)
            return;
        if (sessionBinder == null)
            throw new InvalidParameterException("not connected to session service!");

        // Cleared so that a password-needed open result is reported to the user.
        remoteManagerMode = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
        builder.setTitle(getText(R.string.session_join_number_title));

        // The session number is entered in a numeric-only field centred in the dialog.
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        editText.setHint(getText(R.string.session_join_number_hint));
        builder.setView(editText);
        // The OK button gets no listener here; SessionIdDialogListener, set below, receives the
        // dialog's show event together with the field and the validated name.
        builder.setPositiveButton(getText(R.string.session_join_number_ok), null);
        builder.setNegativeButton(getText(R.string.session_join_number_cancel), new CancelDialogListener(this));

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new SessionIdDialogListener(this, editText, name));

        // getWindow may return null, hence the check; the soft keyboard is forced visible so it
        // opens with the dialog.
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the settings item is handled here; every other item goes to the superclass.
        if (id == R.id.action_settings)
        {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Handle Mobile Device Management Profile
        MdmPolicyHelper mdmPolicyHelper = new MdmPolicyHelper(this);
        // Restrictions are read on every resume, so a changed management profile takes effect when
        // the user returns to the screen.
        final Bundle appRestrictions = mdmPolicyHelper.getAppRestrictions();

        // Resetting to normal mode first means that removing the "none" restriction enables the
        // create button again.
        setMdmPasswordMode(false);
        if (mdmPolicyHelper.hasAppRestrictions(appRestrictions))
        {
            mdmPolicyHelper.applyAppRestrictions(appRestrictions, getAppManager());

            // Only the exact string "none" counts. A missing key reads as "" and leaves the normal
            // mode in place.
            final boolean passwordNone = "none".equals(appRestrictions.getString("mdm_password", ""));
            if (passwordNone)
                setMdmPasswordMode(true);
        }

        SharedPreferences app_prefs = getAppManager().preferences;
        // Re-read on each resume, after the restrictions have been applied.
        useSso = app_prefs.getBoolean("use_sso", false);
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // While waitingForSession is true, onStop kept the binding, so no second bind is made.
        if (!waitingForSession)
        {
            Intent intent = new Intent(this, SessionService.class);
            bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

        // These views are looked up here, and onResume runs after onStart, so its
        // setMdmPasswordMode call can update them.
        helpTextView = findViewById(R.id.welcome_help);

        createSessionButton = findViewById(R.id.createSession);

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The crash reporter gets the source revision as a key; collection follows
        // send_crashlytics, which defaults to true.
        crashlytics.setCustomKey("SourceRevision", Session.getSourceRevision());
        SharedPreferences app_prefs = getAppManager().preferences;
        crashlytics.setCrashlyticsCollectionEnabled(app_prefs.getBoolean("send_crashlytics", true));

        TextView rooted_warning_text = findViewById(R.id.welcome_rooted_warning);
        // The rooted-device warning is shown only if the layout contains the view and
        // RootChecker.isRooted returns true.
        if(rooted_warning_text != null)
            rooted_warning_text.setVisibility(RootChecker.isRooted(this) ? View.VISIBLE : View.GONE);

        // Starts in the loading state. The join and create controls come back when
        // onServiceConnected finds no session, or when a session closes.
        setJoinUiVisible(false);
        joinPending = false;
    }


    @Override
    public void onStop()
    {
        super.onStop();

        // when waitingForSession we start the session, and the service will bind to the session -> keep session
        if (sessionBinder != null && !waitingForSession)
        {
            SessionService service = getSessionService();
            Session session = service == null ? null : service.session;
            Session remoteSession = getSessionService() == null ? null : getSessionService().remoteSession;
            // The activity is removed from each registry it may have been added to; the remote
            // session is reached through its forwarder.
            if (session != null)
                session.getListener().removeListener(this);
            //noinspection VariableNotUsedInsideIf
            if (remoteSession != null)
                getSessionService().remoteSessionForwarder.getListeners().removeListener(this);

            if (service != null)
                service.listeners.removeListener(this);
            // Cleared before unbinding, so getSessionService returns null and the button handlers
            // throw until onServiceConnected runs again.
            sessionBinder = null;
            unbindService(this);
        }
        // Cleared whether or not the service was unbound.
        joinPending = false;
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    //*** private methods ***

    public final void startSessionService(final String name, final int sessionId, final String password)
    {
        // Marks a join in progress, so onSessionClosed shows the join controls again and the
        // 13/1337 login error stays silent.
        joinPending = true;
        setJoinUiVisible(false);

        // Unlike the create flow, the join intent also carries the password and the numeric
        // session id.
        final Intent intent = new Intent(this, SessionService.class);
        intent.putExtra("name", name);
        intent.putExtra("password", password);
        intent.putExtra("sessionId", sessionId);
        startService(intent);
    }


    @Override
    public void joinSessionById(String password)
    {
        // Takes the session number and name from the sessionId and sessionName fields.
        startSessionService(sessionName, sessionId, password);
    }


    /**
     * With popBackStack false the join controls are shown; with true the top fragment is popped
     * instead. goToSession true also opens SessionActivity. onSessionClosed passes false and
     * false, which only shows the controls again.
     */
    public static void openSessionAfterLoad(final WelcomeActivity welcomeActivity, final boolean goToSession, boolean popBackStack)
    {
        if (!popBackStack)
            welcomeActivity.setJoinUiVisible(true);
        else
            welcomeActivity.popFragment();

        if (goToSession)
            welcomeActivity.startActivity(new Intent(welcomeActivity, SessionActivity.class));
    }


    public void cancelCreatedSession()
    {
        Log.i("BrinelixWelcomeActivi", "cancelCreatedSession()");

        // Acts only while a created session waits for another client. With a service the session
        // is cancelled; without one only the fragment is popped. The flag is cleared in both
        // cases.
        if (!waitingForSession)
            return;
        SessionBinder binder = sessionBinder;
        SessionService service = binder != null ? binder.service : null;
        if (service != null)
            service.cancelSession();
        else
            popFragment();
        waitingForSession = false;
    }



    @Override
    public void onBackPressed()
    {
        // Back press order: first the SSO web view's own history, then cancelling a waiting
        // created session, then the default behaviour.
        if(ssoFragment != null && ssoFragment.webView != null && ssoFragment.webView.canGoBack())
        {
            ssoFragment.webView.goBack();
        }
        else if (waitingForSession)
            cancelCreatedSession();
        else
            super.onBackPressed();
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Log.i("BrinelixWelcomeActivi", "onServiceConnected, name:" + name);

        // The cast requires SessionService's binder to be a SessionBinder; any other binder throws
        // ClassCastException.
        sessionBinder = (SessionBinder) service;
        SessionService service_ = sessionBinder.service;
        Session session = service_.session;
        // With no session yet, the join and create controls replace the loading indicator.
        if (session == null)
            setJoinUiVisible(true);

        // Reached only for a session that is open, not closing and not created by this screen.
        // With getClients().size() of 2 it moves to SessionActivity; with 0 it only logs a warning
        // and stays.
        if (session != null && !waitingForSession && !service_.sessionClosing)
        {
            // if we got a session here, it has already succeeded and is not closing -> go to session screen.
            Intent toGoTo = null; // indicates, if service is in a session and we should move to session ui
            int participants = session.getClients().size();
            if (participants > 0)
            {
                Log.i("BrinelixWelcomeActivi", "we got more than one participant --> move to sessionActivity");
                toGoTo = new Intent(this, SessionActivity.class);
            }
            if (toGoTo == null)
                Log.w("BrinelixWelcomeActivi", "toGoTo == null means, session open (and not closing) but less than 1 participants!");
            else
                startActivity(toGoTo);
        }

        // The listener is registered on the service even when a session exists and SessionActivity
        // was started.
        sessionBinder.service.listeners.setListener(this);
    }


    public SessionService getSessionService()
    {
        SessionBinder binder = sessionBinder;
        // Returns null whenever no binder is held, that is, before the first connection and after
        // onStop.
        return binder == null ? null : binder.service;
    }


    public String getSessionName()
    {
        EditText sessionName = findViewById(R.id.sessionName);
        // The text is trimmed, so "  Room 4 " becomes "Room 4"; whitespace alone counts as empty.
        String text = sessionName.getText().toString().trim();

        if (text.isEmpty())
        {
            sessionName.setError(getText(R.string.enter_name_invalid));
            return null;
        }

        // The name is saved under com.brinelix.NAME in a private preferences file named after the
        // runtime class, WelcomeActivity here.
        final SharedPreferences sharedPreferences = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("com.brinelix.NAME", text).apply();

        return text;
    }


    public void setJoinUiVisible(boolean visible)
    {
        // Visible shows the join and create container and hides the loading indicator; hidden does
        // the opposite. Each view is null-checked, so a layout without it is tolerated.
        View containerView = findViewById(R.id.welcomeJoinCreateContainer);
        View loadingIndicatorView = findViewById(R.id.welcomeLoadingIndicator);
        if (visible)
        {
            if (containerView != null)
                containerView.setVisibility(View.VISIBLE);
            if (loadingIndicatorView != null)
                loadingIndicatorView.setVisibility(View.GONE);
        }
        else
        {
            if (containerView != null)
                containerView.setVisibility(View.GONE);
            if (loadingIndicatorView != null)
                loadingIndicatorView.setVisibility(View.VISIBLE);

        }

        EditText sessionNameView = findViewById(R.id.sessionName);
        if (sessionNameView != null)
        {
            // Returns early when the name field is already in the requested state, so the keyboard
            // is hidden only on a real change; without the field it is always hidden.
            if (sessionNameView.isEnabled() == visible)
                return;
            else
                sessionNameView.setEnabled(visible);
        }

        // hide the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Click handler that opens SettingsActivity, like the settings menu item.
     */
    public void onButtonSettings(@SuppressWarnings("unused") View target)
    {
        startActivity(new Intent(this, SettingsActivity.class));
    }


    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Only logs; sessionBinder stays as it is until onStop clears it.
        Log.i("BrinelixWelcomeActivi", "onServiceDisconnected, name:" + name);
    }


    @Override
    public void onSessionModulePermissionUpdated(EnabledModules enabledModules)
    {

    }


    @Override
    public void onSessionOpenResult(int sessionId, int errorCode)
    {
        // Error code 8 is treated as a password being needed. Outside remote manager mode it is
        // reported through onSessionError with the fixed codes 4 and 7, and the session is then
        // closed.
        boolean sessionPasswordNeeded = errorCode == 8;
        if (sessionPasswordNeeded && !remoteManagerMode)
        {
            onSessionError(4, 7, "");
            sessionBinder.service.closeSession();
        }
    }


    @Override
    public void onSessionClientJoined(SessionClient sessionClient)
    {
        // Only the creator reacts. The flag is cleared first, so this block runs once, and
        // ApplyFlagRunnable is posted with true.
        if (waitingForSession)
        {
            waitingForSession = false;
            Log.i("BrinelixWelcomeActivi", "handleSessionJoined");
            runOnUiThread(new ApplyFlagRunnable(this, true));

            // if this is the second client and the session is not shared yet (not sharing ourselves) --> share this client
            Session session = sessionBinder.service.session;
            // The joining client becomes presenter only if this client is not sharing its desktop
            // and exactly two clients exist, for example the creator and the first joiner.
            if (!session.getMyClient().isSharingDesktop() && session.getClients().size() == 2)
                session.setPresentator(sessionClient.getId());
        }
    }


    @Override
    public void onSessionClientUpdated(SessionClient sessionClient)
    {

    }


    public final void setMdmPasswordMode(boolean passwordNone)
    {
        // passwordNone true shows the MDM help text and disables the create button; false restores
        // the normal help and enables it.
        if(helpTextView != null && createSessionButton != null)
        {
            helpTextView.setText(passwordNone ? R.string.welcome_mdm_password_none : R.string.welcome_help);
            createSessionButton.setEnabled(!passwordNone);
        }
    }


    /* list callbacks - session */

    @Override
    public void onSessionUserLoginSuccess(LoginResult result)
    {
        // SSO
        if(useSso && result != null && result.isWasOAuth2())
        {
            // Only an OAuth2 login in SSO mode schedules SessionTaskRunnable on the main looper,
            // 500 ms later.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new SessionTaskRunnable(this), 500);
        }
    }


    @Override
    public void onSessionError(int error, int reason, String message)
    {
        Log.i("BrinelixWelcomeActivi", "onSessionError, errorCode:" + error + " reason:" + reason + " description:" + message);

        // Off the UI thread the same call is re-posted with the same arguments and this call
        // returns, so the dialog is only shown from the main thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onSessionError(error, reason, message);
                }
            });
            return;
        }

        errorHelper.showSessionError(error, reason, true);
    }


    @Override
    public void onSessionConnectionInfo(int status)
    {

    }


    @Override
    public void onSessionClientLeft(int clientId)
    {

    }


    @Override
    public void onJoinInfoReceived(int sessionId, boolean doesNotExist, long startTimestamp)
    {

    }


    @Override
    public void onSessionDisplayError(DisplayError displayError)
    {
        Log.i("BrinelixWelcomeActivi", "onSessionDisplayError");
        // Always posted to the UI thread, because this callback can come from any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                errorHelper.showDisplayError(displayError);
            }
        });
    }


    @Override
    public void onSessionSessionError(int error, String errorText)
    {
        // Only logged; no dialog is shown and the session is left open.
        Log.e("BrinelixWelcomeActivi", "onSessionSessionError:" + error + " errorText:" + errorText);
    }


    @Override
    public void onSessionUserLoginError(final int errorCode, final int errorSubcode)
    {
        // may be called off the UI thread
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onSessionUserLoginError(errorCode, errorSubcode);
                }
            });
            return;
        }

        Log.i("BrinelixWelcomeActivi", "onSessionUserLoginError " + "errorCode:" + errorCode + " errorSubcode:" + errorSubcode);

        // Only error code 13 has specific messages. Subcodes 1 to 7 map to strings, so 13 with
        // subcode 3 shows the user-expired text; any other code, or an unmapped subcode (resId 0),
        // falls through to the unknown error.
        if (errorCode == 13)
        {
            int resId;

            switch (errorSubcode)
            {
                case 1:
                    resId = R.string.login_error_invalid_username_or_password;
                    break;
                case 2:
                    resId = R.string.login_error_single_signon_failed;
                    break;
                case 3:
                    resId = R.string.login_error_user_expired;
                    break;
                case 4:
                    resId = R.string.login_error_user_disabled;
                    break;
                case 5:
                    resId = R.string.login_error_group_disabled;
                    break;
                case 6:
                    resId = R.string.login_error_logontime_invalid;
                    break;
                case 7:
                    resId = R.string.login_error_licence_infos_invalid;
                    break;

                // internal code for a missing remote manager permission
                case 1337:
                    // With no binder or a join in progress, the method returns with no dialog and
                    // no teardown.
                    if (sessionBinder == null || joinPending) // Avoid dialog when not attached to WelcomeActivity
                    {
                        Log.d("BrinelixWelcomeActivi", "Already joining a new session or Activity is closed.");
                        return;
                    }
                    resId = R.string.login_error_remote_manager_not_allowed;
                    break;

                default:
                    resId = 0;
                    break;
            }
            // A mapped error shows its dialog and then closes and tears down the session, popping
            // a visible SSO fragment in SSO mode; returning here keeps the unknown error from
            // being shown as well.
            if (resId != 0)
            {
                showLoginError(resId);
                // Unbound: the dialog is shown but there is no service to close.
                if (sessionBinder == null)
                {
                    return;
                }
                sessionBinder.service.closeSession();
                sessionBinder.service.teardownSession();

                if (useSso)
                {
                    FragmentManager fm = getFragmentManager();
                    if (ssoFragment != null && ssoFragment.isVisible())
                        fm.popBackStackImmediate();
                }

                return;
            }
        }

        // Fallback for every unmapped case; same dialog and teardown sequence as above.
        showLoginError(R.string.login_error_unknown);

        if (sessionBinder == null)
            return;

        sessionBinder.service.closeSession();
        sessionBinder.service.teardownSession();

        if (useSso)
        {
            FragmentManager fm = getFragmentManager();
            if (ssoFragment != null && ssoFragment.isVisible())
                fm.popBackStackImmediate();
        }

    }


    @Override
    public void onSessionConnectionStateChanged(int connectionState)
    {

    }


    @Override
    public void attachSessionListeners(Session session)
    {
        // The session is matched by reference against the service's session and remoteSession; the
        // activity is added only to the registry of the one that matches.
        if (getSessionService().session == session)
            session.getListener().addListener(this);
        if (getSessionService().remoteSession == session)
            getSessionService().remoteSessionForwarder.getListeners().addListener(this);
    }



    @Override
    public void onSessionClosed(Session session)
    {
        // Listeners are cleared with setListener(null) on the registry that belongs to the closed
        // session.
        if (getSessionService().session == session)
            session.getListener().setListener(null);
        if (getSessionService().remoteSession == session)
            getSessionService().remoteSessionForwarder.getListeners().setListener(null);

        // Shows the join controls again. If a created session was still waiting, the flag is
        // cleared and the fragment shown for it is popped.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setJoinUiVisible(true);

                if(waitingForSession)
                {
                    waitingForSession = false;
                    popFragment();
                }
            }
        });

        // joinPending is consumed once. The second runnable calls openSessionAfterLoad with false
        // and false, which only makes the join controls visible again, after the first runnable.
        if (!joinPending)
            return;
        joinPending = false;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                openSessionAfterLoad(WelcomeActivity.this, false, false);
            }
        });
    }


    @Override
    public void onSessionStarted(Session session)
    {
        // Listener registration for a new session goes through the same reference matching as
        // attachSessionListeners.
        attachSessionListeners(session);
    }


    @Override
    public void onSessionWarning(int warning)
    {
    }


    @Override
    public void onSessionStateChanged(int state)
    {
    }


    @Override
    public void onSessionInfoLoadError(int errorCode, String configFile, String detail)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog is built with errorHelper.anchor cast to Context, and its message is
                // formatted from configFile and detail; the join controls are shown again
                // afterwards.
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) errorHelper.anchor);
                builder.setTitle(((Context) errorHelper.anchor).getString(R.string.displayerror_title));
                String message = ((Context) errorHelper.anchor).getString(R.string.session_info_load_error, configFile, detail);
                builder.setMessage(message);
                builder.setPositiveButton(((Context) errorHelper.anchor).getString(android.R.string.ok), null);
                builder.show();
                setJoinUiVisible(true);
            }
        });
    }


    @Override
    public void onSessionInfoLoaded()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Posts errorHelper.showNoNetwork to the UI thread.
                errorHelper.showNoNetwork();
            }
        });
    }


    @Override
    public void onRemoteManagerNotAllowed()
    {
        // Passes through the login error path as code 13, subcode 1337, which shows the
        // remote-manager-not-allowed message unless a join is pending or no binder is held.
        onSessionUserLoginError(13, 1337);
    }


    @Override
    public void onSessionCreated(int id)
    {
        Log.i("BrinelixWelcomeActivi", "onSessionCreated");

        // In SSO mode no fragment is shown here; otherwise ShowSessionFragmentTask is posted to
        // the UI thread with the new id.
        if (!useSso)
        {
            Log.i("BrinelixWelcomeActivi", "handleSessionCreated");
            runOnUiThread(new ShowSessionFragmentTask(this, id));
        }
    }


    @Override
    public void onSessionJoined()
    {
        // Joiner side: only when this device is not waiting for its own created session,
        // ApplyFlagRunnable is posted with false, whereas the creator path posts it with true.
        if (!waitingForSession)
        {
            Log.i("BrinelixWelcomeActivi", "handleSessionJoined");
            runOnUiThread(new ApplyFlagRunnable(this, false));
        }
    }


    @Override
    public void onChangedAccessControl(int clientId, int controlState, String service)
    {
    }


    @Override
    public void onMediaSessionAvailable(String url, String pin)
    {
    }



    // remote session

    @Override
    public void onRemoteSessionJoined()
    {
    }


    @Override
    public void onRemoteSessionError(final int error, final int reason, final String message)
    {
        // Same re-posting to the main thread as onSessionError before the dialog is shown.
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onRemoteSessionError(error, reason, message);
                }
            });
            return;
        }

        errorHelper.showSessionError(error, reason, true);
    }


    @Override
    public void onRemoteSessionUserLoginError(int errorCode, int errorSubcode)
    {
        // Remote session login errors share the mapping and teardown of onSessionUserLoginError.
        onSessionUserLoginError(errorCode, errorSubcode);
    }


    @Override
    public void onRemoteSessionUserLoginSuccess(final LoginResult loginResult)
    {
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onRemoteSessionUserLoginSuccess(loginResult);
                }
            });
            return;
        }

        String loginContext = loginResult.getContext();

        // Only the "RemoteManager" context is handled; any other context returns without action.
        if (loginContext.equals("RemoteManager"))
        {
            // A visible SSO fragment is popped before moving on, so it is not left on the back
            // stack.
            if (useSso)
            {
                FragmentManager fm = getFragmentManager();
                if (ssoFragment != null && ssoFragment.isVisible())
                    fm.popBackStackImmediate();
            }

            SessionService service = getSessionService();
            Session session = service == null ? null : service.remoteSession;
            // A remote session without permission only clears waitingForSession. In every other
            // case, including no remote session, RemoteManagerActivity is opened.
            if (session != null && !session.hasRemoteManagerPermission())
            {
                waitingForSession = false;
                // SessionService.onRemoteSessionUserLoginSuccess already reported it (onRemoteManagerNotAllowed → 13/1337)
            }
            else
                startActivity(new Intent(this, RemoteManagerActivity.class));
        }
    }


    @Override
    public void onRemoteSessionConnectionStateChanged(int connectionState)
    {
    }


    /*  util */

    public final void showLoginError(int errorResourceId)
    {
        // A login error dialog with a title and a message from the given resource id; the OK
        // button has no listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
        builder.setTitle(getText(R.string.login_error_title));
        builder.setMessage(getText(errorResourceId));
        builder.setPositiveButton(getText(android.R.string.ok), null);
        builder.show();
    }


    public final void popFragment()
    {
        // Pops synchronously, so callers see the previous fragment at once; with an empty back
        // stack nothing happens.
        getFragmentManager().popBackStackImmediate();
    }



    /* list callbacks - sso */

    @Override
    public void onSessionReceivedSSOAuthInfo(final String ssoAuthId, final String link, final int state)
    {
        Log.d("BrinelixWelcomeActivi", "onSessionReceivedSSOAuthInfo()");
        // Both SSO callbacks, for the session and for the remote session, go to handleSsoLogin.
        handleSsoLogin(ssoAuthId, link, state);
    }


    @Override
    public void onRemoteSessionReceivedSSOAuthInfo(final String ssoAuthId, final String link, final int state)
    {
            Log.i("BrinelixWelcomeActivi", "onRemoteSessionReceivedSSOAuthInfo()");
            handleSsoLogin(ssoAuthId, link, state);
    }


    public final void handleSsoLogin(final String ssoAuthId, final String link, final int state)
    {
        // Off the main thread, RunnableTask is posted with the same arguments and this call
        // returns.
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
        {
            runOnUiThread(new RunnableTask(this, ssoAuthId, link, state));
            return;
        }

        Log.d("BrinelixWelcomeActivi", "handleSSOLogin()");
        // A non-empty link puts an SsoFragment with SSO_URL in the container, on the back stack
        // under "ssoFragment", so back or popFragment returns to the previous fragment. A null or
        // empty link shows the not-allowed error and tears the session down.
        if (link != null && !link.isEmpty())
        {
            ssoFragment = new SsoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SSO_URL", link);
            ssoFragment.setArguments(bundle);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("ssoFragment");
            ft.replace(R.id.container, ssoFragment);
            ft.commit();
        }
        else
        {
            showLoginError(R.string.login_error_single_signon_not_allowed);
            if (sessionBinder == null)
            {
                return;
            }
            sessionBinder.service.closeSession();
            sessionBinder.service.teardownSession();
        }
    }


    @SuppressWarnings ("unused")
    public void onButtonRemoteManager(View target)
    {
        String name = getSessionName();
        if (name == null)
        {
            return;
        }
        if (sessionBinder == null)
        {
            throw new InvalidParameterException("not connected to session service!");
        }

        // remoteManagerMode makes onSessionOpenResult ignore password-needed results.
        // waitingForSession is not set here, so onStop may unbind during this flow.
        remoteManagerMode = true;
        setJoinUiVisible(false);

        final Intent intent = new Intent(this, SessionService.class);
        intent.putExtra("name", name);
        // forRemoteManager is the extra that sets this intent apart from the create intent, which
        // carries only the name.
        intent.putExtra("forRemoteManager", true);
        startService(intent);
    }

}
