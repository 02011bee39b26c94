/*
 * RecyclerView adapter that shows RemoteSessionInfo rows through data binding, with no click
 * handling. Each bind gives the binding both the session info and the holder. sessions is not
 * final, so callers may swap in a new list; getItemCount reads whichever list is current, and the
 * adapter must be notified after a swap.
 */
package remote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.R;

import app.databinding.SessionInfoBaseBinding;
import session.RemoteSessionInfo;

import java.util.ArrayList;

public final class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {
  public final Context context;
  public ArrayList<RemoteSessionInfo> sessions;

    public SessionAdapter(Context context) {
        this.context = context;
        sessions = new ArrayList<>();
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.rm_list_session_info_entry, parent, false);
        return new SessionViewHolder((SessionInfoBaseBinding) binding);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        RemoteSessionInfo sessionInfo = sessions.get(position);
        holder.binding.setSessionInfo(sessionInfo);
        // The holder itself fills the layout's sessionState variable.
        holder.binding.setSessionState(holder);
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    public final class SessionViewHolder extends RecyclerView.ViewHolder {
        public final SessionInfoBaseBinding binding;
        public final SessionAdapter adapter = SessionAdapter.this;

        public SessionViewHolder(SessionInfoBaseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // This runs before any session is set, and onBindViewHolder does not force bindings,
            // so bound values are applied on the binding's next scheduled pass.
            binding.executePendingBindings();
        }
    }
}
