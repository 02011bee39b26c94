/*
 * Handles a join link that opened the activity: the link's authority is either a "log_" command
 * that resets logging defaults, or a session id whose path locates a connection-info file fetched
 * by ConnectionInfoLoader. The loader's answer comes back through onJoinInfoReceived, which either
 * shows an error dialog or records the session id and sets linkJoinPending. When a session later
 * closes, onSessionClosed sees that flag and starts SessionService with the link data gathered so
 * far. Any error shown here ends the activity when the dialog is dismissed.
 */
package com.brinelix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.ui.callbacks.JoinByLinkDelegate;

import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.fcc.ConnectionInfoLoader;
import com.brinelix.fcc.FccLog;
import com.brinelix.fcc.Session;

import java.util.Date;

public class JoinByLinkActivity extends WelcomeActivity {
    /**
     * Sent unchanged as an intent extra by startSessionService; this class keeps the empty-string
     * default.
     */
    public String linkServersList = "";
    public String linkServersUrl = "";
    public String linkSessionId = "";
    public String password = "";
    /**
     * A session id of 0 means the link gave no usable session; onJoinInfoReceived treats it as an
     * error case.
     */
    public static final int INVALID_SESSION_ID = 0;
    public int sessionId = INVALID_SESSION_ID;
    /**
     * Set only when onJoinInfoReceived accepts a real session id; onSessionClosed clears it and
     * starts the service once.
     */
    public boolean linkJoinPending = false;



    /**
     * Static form of showErrorResource so the anonymous Runnables in onJoinInfoReceived can reach
     * the outer activity explicitly.
     */
    public static void showErrorOnActivity(JoinByLinkActivity activity, int resId) {
        activity.showError(activity.getString(resId));
    }


    /**
     * Both flags are written to the app preferences before logging is initialised with the same
     * values, so the stored defaults and the running logger agree.
     */
    public final void setLoggingDefaults(boolean cfg_enabledCheckEnabled, boolean cfg_verboseCheckEnabled)
    {
        SharedPreferences.Editor editor;
        editor = getAppManager().preferences.edit();
        editor.putBoolean(FccLog.PREF_LOG_DEFAULT_ENABLED, cfg_enabledCheckEnabled);
        editor.apply();
        editor = getAppManager().preferences.edit();
        editor.putBoolean(FccLog.PREF_LOG_VERBOSE_ENABLED, cfg_verboseCheckEnabled);
        editor.apply();

        FccLog.initLogging(cfg_enabledCheckEnabled, cfg_verboseCheckEnabled);
    }



    @Override
    public void onStart() {
        super.onStart();
        // The create and help views of the welcome layout are hidden because this screen is only
        // for joining.
        findViewById(R.id.createSession).setVisibility(View.GONE);
        findViewById(R.id.welcome_help).setVisibility(View.GONE);
        // The join controls start hidden.
        setJoinUiVisible(false);

        Uri startUrl = getIntent().getData();
        if (startUrl == null) {
            Log.i("BrinelixJoinByLink", "no url given");
            showErrorResource(R.string.join_error_invalid_link);
        } else
        {
            Log.i("BrinelixJoinByLink", "attached url:" + startUrl + " startUrl.getEncodedAuthority():" + startUrl.getEncodedAuthority() + " startUrl.getEncodedPath():" + startUrl.getEncodedPath() + " startUrl.getEncodedSchemeSpecificPart():" + startUrl.getEncodedSchemeSpecificPart());
            // The authority is the first part after the scheme, and it holds either a command or
            // the session id.
            String param = startUrl.getEncodedAuthority();

            if (!TextUtils.isEmpty(param)) {
                // "log_*" links only change the logging defaults and go back to the welcome screen
                if  (param.startsWith("log_"))
                {
                    // An unknown "log_" value matches no case and changes nothing, but the welcome
                    // screen is still started below.
                    switch (param)
                    {
                        case "log_clear":  setLoggingDefaults(false, false); break;
                        case "log_default": setLoggingDefaults(true, false); break;
                        case "log_verbose": setLoggingDefaults(false, true); break;
                    }
                    startActivity(new Intent(this, WelcomeActivity.class));
                    // finish keeps this activity off the back stack once the welcome screen opens.
                    finish();
                }
                else
                {
                    String encodedPath = startUrl.getEncodedPath();
                    linkSessionId = param;
                    // A link with a session id but no path gives the loader nothing to fetch, so
                    // it is rejected as invalid.
                    if (TextUtils.isEmpty(encodedPath))
                    {
                        showErrorResource(R.string.join_error_invalid_link);
                        return;
                    }
                    // The leading slash is removed and the file name is appended; for example the
                    // path "/srv/a" becomes "srv/a/content/conninfo.xml", and a bare "/" becomes
                    // "/content/conninfo.xml".
                    encodedPath = encodedPath.substring(1) + "/content/conninfo.xml";
                    ConnectionInfoLoader loader = new ConnectionInfoLoader();
                    loader.getConnectionInfo(this, encodedPath, new JoinByLinkDelegate(this));
                }
            } else
            {
                showErrorResource(R.string.join_error_invalid_link);
            }
        }
    }

    public final void startSessionService()
    {
        // A null session name is sent as an empty string so the "name" extra is always a non-null
        // String.
        String name = getSessionName();
        if (name == null){
            name = "";
        }
        // Marks a join as in progress and hides the join controls so the user cannot start a
        // second one while the service runs.
        this.joinPending = true;
        setJoinUiVisible(false);

        Intent intent = new Intent(this, SessionService.class);
        // The extra keys are exact strings; note "linkServersURL" differs in case from the field
        // name.
        intent.putExtra("name", name);
        intent.putExtra("linkSessionId", linkSessionId);
        intent.putExtra("linkServersList", linkServersList);
        intent.putExtra("linkServersURL", linkServersUrl);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("password", password);
        startService(intent);
    }


    public final void showErrorResource(int resId)
    {
        showError(getString(resId));
    }


    public final void showError(String message)
    {
        // The OK button and cancelling (back or touching outside) both call finish, so dismissing
        // any error closes this activity.
        new AlertDialog.Builder(this).setTitle(R.string.join_error_title).setMessage(message).setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                finish();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface)
            {
                finish();
            }
        }).show();
    }

    @Override
    public void onButtonJoin(View view)
    {
        startSessionService();
    }

    @Override
    public void onJoinInfoReceived(int sessionId, boolean doesNotExist, long startTimestamp)
    {
        Log.i("BrinelixJoinByLink", (new StringBuilder()).append("onJoinInfoReceived, sessionId:").append(sessionId).append(", doesNotExist:").append(doesNotExist).append(", startsAt:").append(startTimestamp).toString());
        // Cases are checked in order: an unknown session, a reservation that has not started (id 0
        // with a start time), any other id 0, and otherwise a valid id. Dialogs are posted with
        // runOnUiThread so they are built on the UI thread whichever thread delivers this call.
        if (doesNotExist)
        {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    JoinByLinkActivity.showErrorOnActivity(JoinByLinkActivity.this, R.string.join_error_invalid_link);
                }
            });
        } else
        {if (sessionId == INVALID_SESSION_ID && startTimestamp > 0L)
            runOnUiThread(new Runnable() {
                public void run()
                {
                    // The timestamp is in seconds and Date needs milliseconds; for example 1000
                    // becomes 1,000,000 ms.
                    Date date = new Date(startTimestamp * 1000L);
                    java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
                    java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
                    showError((new StringBuilder()).append(getString(R.string.join_reservation_not_yet_startet)).append(" ").append(dateFormat.format(date)).append(" ").append(timeFormat.format(date)).toString());
                }
            });
        else if (sessionId == INVALID_SESSION_ID)
            runOnUiThread(new Runnable() {
                public void run()
                {
                    JoinByLinkActivity.showErrorOnActivity(JoinByLinkActivity.this, R.string.join_error_invalid_link);
                }
            });
        else
        {
            // A valid id is only stored here; the service is started later from onSessionClosed,
            // after the current session has closed.
            this.sessionId = sessionId;
            linkJoinPending = true;
        }
        }
    }

    @Override
    public void onSessionClosed(Session session)
    {
        super.onSessionClosed(session);
        if (linkJoinPending)
        {
            linkJoinPending = false;
            try
            {
                // startSessionService touches views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        startSessionService();
                    }
                });
            }
            catch (Exception ex)
            {
                Log.e("BrinelixJoinByLink", (new StringBuilder()).append("ex.getMessage():").append(ex.getMessage()).toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void joinSessionById(String password)
    {
        // The password is stored first so startSessionService includes it in the intent.
        this.password = password;
        startSessionService();
    }
}
