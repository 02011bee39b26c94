/*
 * Shows one remote session in a grid: id, user, app user, remote host, type and a translated
 * status. setSessionInfo and setSessionState store their value, set a dirty bit and request a
 * rebind. executeBindings takes and clears the bits and derives per-field bits from whether the
 * session info is null. It writes the five plain fields only on a session-info change or full
 * refresh, but rewrites the status on any change because its text also needs the view holder's
 * context.
 */
package app.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brinelix.R;

import remote.ui.SessionAdapter;
import session.RemoteSessionInfo;

public class SessionInfoBinding extends SessionInfoBaseBinding {

    // bit 0: session info changed, bit 1: session state changed, bit 2: everything invalidated
    public long mDirtyFlags = -1L;

    /**
     * Collects the seven views under root and forwards them to the private constructor.
     */
    public SessionInfoBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, null));
    }

    /**
     * Slots do not follow the parameter order: slot 1 is idLabel, 2 userLabel, 3 appUserLabel and
     * 4 remoteHostLabel. After the tags are cleared, the root is tagged with this binding and
     * invalidateAll schedules the first full bind.
     */
    private SessionInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (GridLayout) bindings[0], (TextView) bindings[2], (TextView) bindings[4],
                (TextView) bindings[3], (TextView) bindings[1], (TextView) bindings[5], (TextView) bindings[6]);
        rootLayout.setTag(null);
        userLabel.setTag(null);
        remoteHostLabel.setTag(null);
        appUserLabel.setTag(null);
        idLabel.setTag(null);
        statusLabel.setTag(null);
        typeLabel.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The snapshot and the reset happen under one lock, so a setter racing with the bind sets
        // its bit anew and a later pass picks it up.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RemoteSessionInfo sessionInfo = mSessionInfo;
        SessionAdapter.SessionViewHolder sessionState = mSessionState;
        boolean sessionInfoNull = false;
        // Null-ness is decided once here and reused both for the derived bits and for the label
        // fallback below.
        if ((dirtyFlags & 7L) != 0L) {
            if (sessionInfo == null) {
                sessionInfoNull = true;
            }
            if ((dirtyFlags & 5L) != 0L) {
                if (sessionInfoNull) {
                    // With no session info these bits are never tested, so the five fields stay
                    // null until labels replace them.
                    dirtyFlags = dirtyFlags | 0x10L | 0x40L | 0x100L | 0x1000L | 0x4000L;
                } else {
                    // Non-null session info gets one bit each for type, user, id, app user and
                    // remote host.
                    dirtyFlags = dirtyFlags | 8L | 0x20L | 0x80L | 0x800L | 0x2000L;
                }
            }
            // The status has its own pair of bits because a session-state change alone must also
            // refresh it.
            if ((dirtyFlags & 7L) != 0L) {
                if (sessionInfoNull) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
        }
        String id = (dirtyFlags & 0x80L) != 0L && sessionInfo != null ? sessionInfo.id : null;
        String appUser = (dirtyFlags & 0x800L) != 0L && sessionInfo != null ? sessionInfo.appUser : null;
        String statusText;
        if ((dirtyFlags & 0x200L) != 0L) {
            String status;
            if (sessionInfo != null) {
                status = sessionInfo.status;
            } else {
                status = null;
            }
            if (sessionState != null) {
                // Matching is exact and case-sensitive. For example, "active" or any unlisted
                // status gives an empty string, and a null status is treated as "" with the same
                // result.
                switch (status == null ? "" : status) {
                    case "Listen":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_listen);
                        break;
                    case "Connect Query":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_connect_query);
                        break;
                    case "Shadow":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_shadow);
                        break;
                    case "Active Locked":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_active_locked);
                        break;
                    case "Disconnected":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_disconnected);
                        break;
                    case "Down":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_down);
                        break;
                    case "Idle":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_idle);
                        break;
                    case "Init":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_init);
                        break;
                    case "Reset":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_reset);
                        break;
                    case "Connected":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_connected);
                        break;
                    case "Active":
                        statusText = sessionState.adapter.context.getString(R.string.session_state_active);
                        break;
                    default:
                        statusText = "";
                        break;
                }
            } else {
                statusText = null;
            }
        } else {
            statusText = null;
        }
        String type = (dirtyFlags & 8L) != 0L && sessionInfo != null ? sessionInfo.type : null;
        String user = (0x20L & dirtyFlags) != 0L && sessionInfo != null ? sessionInfo.user : null;
        String remoteHost = (0x2000L & dirtyFlags) != 0L && sessionInfo != null ? sessionInfo.remoteHost : null;
        long infoDirty = dirtyFlags & 5L;
        // Without bound session info the views show their label texts.
        if (infoDirty != 0L) {
            if (sessionInfoNull) {
                type = typeLabel.getResources().getString(R.string.session_info_type);
            }
            if (sessionInfoNull) {
                user = userLabel.getResources().getString(R.string.session_info_user);
            }
            if (sessionInfoNull) {
                id = idLabel.getResources().getString(R.string.session_info_id);
            }
            if (sessionInfoNull) {
                appUser = appUserLabel.getResources().getString(R.string.session_info_app_user);
            }
            if (sessionInfoNull) {
                remoteHost = remoteHostLabel.getResources().getString(R.string.session_info_remote_host);
            }
        } else {
            // With no info bit set, these values are dropped and the five views are not written.
            remoteHost = null;
            type = null;
            user = null;
            id = null;
            appUser = null;
        }
        long allDirty = dirtyFlags & 7L;
        // With no session info, the status shows its label. Otherwise it takes the translated
        // text, which is null when the view holder is missing.
        String status = allDirty != 0L
                ? sessionInfoNull ? statusLabel.getResources().getString(R.string.session_info_status) : statusText
                : null;
        if (infoDirty != 0L) {
            TextViewBindingAdapter.setText(userLabel, user);
            TextViewBindingAdapter.setText(remoteHostLabel, remoteHost);
            TextViewBindingAdapter.setText(appUserLabel, appUser);
            TextViewBindingAdapter.setText(idLabel, id);
            TextViewBindingAdapter.setText(typeLabel, type);
        }
        if (allDirty != 0L) {
            TextViewBindingAdapter.setText(statusLabel, status);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the full-refresh bit alone, counts as pending.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs; bit 2 alone makes both the plain fields and the status
            // rewrite.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public void setSessionInfo(RemoteSessionInfo sessionInfo) {
        // The field is set before the bit, so a bind that sees bit 0 also reads the new info. The
        // OR keeps a pending session-state bit.
        this.mSessionInfo = sessionInfo;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }

    @Override
    public void setSessionState(SessionAdapter.SessionViewHolder sessionState) {
        // Bit 1 alone refreshes only the status view, since the other five fields do not read the
        // view holder.
        this.mSessionState = sessionState;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }
}
