/*
 * When the dialog is cancelled, drops the participant fragment's settingsView reference, the same
 * clearing RenameClientListener does on confirm.
 */
package app.ui;

import android.content.DialogInterface;

import com.brinelix.fragments.SessionParticipantFragment;

public class ResetNameCancelListener implements DialogInterface.OnCancelListener
{
    public final SessionParticipantFragment fragment;

    @Override
    public void onCancel(DialogInterface dialog)
    {
        this.fragment.settingsView = null;
    }

    public ResetNameCancelListener(SessionParticipantFragment fragment)
    {
        this.fragment = fragment;
    }
}
