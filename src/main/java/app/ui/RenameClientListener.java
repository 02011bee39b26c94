/*
 * Dialog confirm handler that renames a session client to the text typed in the dialog. It skips
 * empty or unchanged names and always clears the fragment's settingsView reference.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fragments.SessionParticipantFragment;

public class RenameClientListener implements DialogInterface.OnClickListener
{

    public final SessionParticipantFragment fragment;
    public final EditText nameField;
    public final SessionClient client;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Cleared before any check, so the reference is dropped whatever the outcome of the
        // rename.
        this.fragment.settingsView = null;
        String newName = this.nameField.getText().toString();
        // For example, with a client named "Desk", typing "Desk" or leaving the field empty sends
        // nothing; typing "Desk 2" sends a rename.
        if (!newName.isEmpty() && !this.client.getName().equals(newName))
        {
            SessionParticipantFragment fragment = this.fragment;
            Session session = fragment.session;
            if (session != null)
            {
                // The rename targets the fragment's selectedClientId read at click time, while the
                // unchanged-name test above uses the client passed in.
                session.setName(fragment.selectedClientId, newName);
            }
        }
    }


    public RenameClientListener(SessionParticipantFragment fragment, EditText nameField, SessionClient selectedClient)
    {
        this.fragment = fragment;
        this.nameField = nameField;
        this.client = selectedClient;
    }
}
