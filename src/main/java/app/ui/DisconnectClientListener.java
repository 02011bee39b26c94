/*
 * Dialog button handler that disconnects one chosen client, by its id, from the session held by a
 * participant fragment.
 */
package app.ui;

import android.content.DialogInterface;

import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fragments.SessionParticipantFragment;

public class DisconnectClientListener implements DialogInterface.OnClickListener
{
    public final SessionParticipantFragment fragment;
    public final SessionClient client;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Session session = this.fragment.session;
        // The session is read when the button is pressed, so a session that went away while the
        // dialog was open is skipped. The pressed button index is not checked.
        if (session != null)
        {
            session.disconnectClient(client.getId());
        }
    }

    public DisconnectClientListener(SessionParticipantFragment fragment, SessionClient client)
    {
        this.fragment = fragment;
        this.client = client;
    }
}
