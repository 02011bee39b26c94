/*
 * Receives the result of loading connection info for a join-by-link request and updates
 * JoinByLinkActivity. On success the server list and URL are stored on the activity and the join
 * UI is shown. If both strings are empty, or the download fails, an error string is shown instead.
 */
package app.ui.callbacks;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.brinelix.R;
import com.brinelix.activities.JoinByLinkActivity;
import com.brinelix.fcc.ConnectionInfoLoader;

public class JoinByLinkDelegate implements ConnectionInfoLoader.Delegate {
    public final JoinByLinkActivity activity;

    public JoinByLinkDelegate(JoinByLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadCompleted(String serversList, String serversURL) {
        Log.i("BrinelixJoinByLink", "handleGotConnInfoXml, serverList: " + serversList + ", serverListUrl: " + serversURL);
        // Both values are stored before the emptiness check, so the activity keeps them even when
        // the link is rejected.
        activity.linkServersList = serversList;
        activity.linkServersUrl = serversURL;
        // Only both being empty counts as failure; a list with an empty URL, or a URL with an
        // empty list, still proceeds to the join UI.
        if (serversList.isEmpty() && activity.linkServersUrl.isEmpty()) {
            Log.e("BrinelixJoinByLink", "Failed to get server information from content/conninfo.xml");
            activity.showErrorResource(R.string.join_error_invalid_link);
        } else {
            Log.i("BrinelixJoinByLink",
                    "Successfully parsed server information from content/conninfo.xml, serversList:"
                    + activity.linkServersList + " serversURL:" + activity.linkServersUrl);
            EditText sessionNameInput = (EditText) activity.findViewById(R.id.sessionName);
            if (sessionNameInput != null) {
                // The session name field is hidden when the link's session id starts with "x" and
                // shown otherwise.
                sessionNameInput.setVisibility(activity.linkSessionId.startsWith("x") ? View.GONE : View.VISIBLE);
            }
            activity.setJoinUiVisible(true);
        }
    }

    @Override
    public void onDownloadError(int type, String reason, String rawXml) {
        // type 1 is a network failure, anything else means the link is invalid
        if (type == ConnectionInfoLoader.NETWORK_ERROR) {
            JoinByLinkActivity.showErrorOnActivity(activity, R.string.join_error_network);
        } else {
            JoinByLinkActivity.showErrorOnActivity(activity, R.string.join_error_invalid_link);
        }
    }
}
