/*
 * Base binding for a session-info grid. It holds the grid and six TextViews handed in by a
 * subclass constructor, plus the RemoteSessionInfo and SessionViewHolder that a subclass reads
 * when filling the views. The setters are abstract, so storing a value and scheduling a refresh is
 * left to the subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import remote.ui.SessionAdapter;
import session.RemoteSessionInfo;

public abstract class SessionInfoBaseBinding extends ViewDataBinding {

    /**
     * These two are not final, unlike the view fields, and stay null until something assigns them.
     */
    public RemoteSessionInfo mSessionInfo;
    public SessionAdapter.SessionViewHolder mSessionState;
    public final GridLayout rootLayout;
    public final TextView userLabel;
    public final TextView remoteHostLabel;
    public final TextView appUserLabel;
    public final TextView idLabel;
    public final TextView statusLabel;
    public final TextView typeLabel;

    /**
     * The six labels share one type, so passing them in the wrong order still compiles but puts
     * each text in the wrong view.
     */
    public SessionInfoBaseBinding(Object component, View root, int localFieldCount
        , GridLayout rootLayout
        , TextView userLabel
        , TextView remoteHostLabel
        , TextView appUserLabel
        , TextView idLabel
        , TextView statusLabel
        , TextView typeLabel
    ) {
        super(component, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.userLabel = userLabel;
        this.remoteHostLabel = remoteHostLabel;
        this.appUserLabel = appUserLabel;
        this.idLabel = idLabel;
        this.statusLabel = statusLabel;
        this.typeLabel = typeLabel;
    }

    public abstract void setSessionInfo(RemoteSessionInfo sessionInfo);

    public abstract void setSessionState(SessionAdapter.SessionViewHolder sessionState);
}
