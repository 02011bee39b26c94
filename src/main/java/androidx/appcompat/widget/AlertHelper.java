package androidx.appcompat.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.brinelix.DisplayError;
import com.brinelix.R;
import com.google.android.material.snackbar.Snackbar;

import u1.SessionStatusListener;

/** The app's alert helper: one method per message, anchored on an activity or a view. */
public class AlertHelper {
    public final Object anchor;
    public final SessionStatusListener listener;

    public AlertHelper(Object anchor, SessionStatusListener listener) {
        this.anchor = anchor;
        this.listener = listener;
    }

    /** Would take the lock that guards the named file across processes; the app keeps no such lock, so none. */
    public static AlertHelper acquireProcessLock(Context context, String lockFileName) {
        return null;
    }

    /** Releases the lock taken by {@link #acquireProcessLock}. */
    public void releaseProcessLock() {
    }

    private Context context() {
        return anchor instanceof View ? ((View) anchor).getContext() : (Context) anchor;
    }

    private void show(int titleId, CharSequence message) {
        Context context = context();
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Session error dialog; a session asking for a password (4, 7) prompts for it and joins again. */
    public void showSessionError(int error, int reason, boolean flag) {
        final Context context = context();
        if (error == 16 && reason == 0) {
            show(R.string.session_error_title, context.getString(R.string.session_error_invalid_number));
        } else if (error == 4 && reason == 7) {
            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setHint(R.string.session_password_hint);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.session_password_title)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.joinSessionById(input.getText().toString());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            show(R.string.session_error_title, context.getString(R.string.session_error_generic, error, reason));
        }
    }

    public void showDisplayError(DisplayError error) {
        show(R.string.displayerror_title, error.getErrorDescription());
    }

    /** No network connection. */
    public void showNoNetwork() {
        show(R.string.no_network_title, context().getString(R.string.no_network_message));
    }

    public void showSnackbar(String message, int duration) {
        Snackbar.make((View) anchor, message, duration).show();
    }
}
