/*
 * Wires up the positive button of a session-id dialog once the dialog is shown. A click hides the
 * keyboard, parses the typed number and records host and id on WelcomeActivity. It starts the
 * session service only when a network is available, and only that path closes the dialog.
 */
package app.ui.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinelix.activities.WelcomeActivity;
import util.KeyboardUtils;
import util.NetworkUtils;

public class SessionIdDialogListener implements DialogInterface.OnShowListener {
    public final WelcomeActivity activity;
    public final EditText input;
    public final String host;

    public SessionIdDialogListener(WelcomeActivity activity, EditText input, String host) {
        this.activity = activity;
        this.input = input;
        this.host = host;
    }

    @Override
    public void onShow( final DialogInterface dialog ) {
        Button buttonOK = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the button's click listener after show stops AlertDialog from dismissing on
        // its own, so the dialog stays open on bad input or when there is no network.
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(activity.getApplicationContext(), input);

                int parsedSessionId;
                try {
                    parsedSessionId = Integer.parseInt(input.getText().toString());
                } catch (Exception ex) {
                    Log.w("BrinelixWelcomeActivi", "parsed an invalid number for sessionId");
                    activity.onSessionError(16, 0, "invalid number for sessionId");
                    return;
                }

                // These are assigned before the network check, so they stay set even when the
                // session is not started.
                activity.sessionName = host;
                activity.sessionId = parsedSessionId;

                // user provided a connect code, open session directly
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.errorHelper.showNoNetwork();
                    return;
                }
                activity.startSessionService(host, parsedSessionId, null);
                dialog.dismiss();
            }
        });
    }
}
