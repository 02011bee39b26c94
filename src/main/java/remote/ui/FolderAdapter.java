/*
 * RecyclerView adapter that lists RemoteFolder rows through data binding. Rows come from the
 * adapter's own folders list, which starts empty and is filled by callers, who must notify the
 * adapter after changing it. Each view holder is the click listener for its row and reports the
 * folder at the clicked position to the RemoteItemListener given at construction.
 */
package remote.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.R;
import com.brinelix.manager.model.RemoteFolder;

import app.databinding.FolderItemBinding;

import java.util.ArrayList;

public final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
  public final ArrayList<RemoteFolder> folders;
  public final RemoteItemListener listener;

    public FolderAdapter(RemoteItemListener listener) {
        this.listener = listener;
        folders = new ArrayList<>();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row view itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.rm_list_folder_entry, parent, false);
        // The cast relies on rm_list_folder_entry generating FolderItemBinding.
        return new FolderViewHolder((FolderItemBinding) binding);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        if (folders != null) {
            RemoteFolder folder = folders.get(position);
            holder.binding.setFolder(folder);
        }
    }

    @Override
    public int getItemCount() {
        // The item count comes straight from the list, so a list changed without a notify call
        // leaves the count and the bound rows out of step.
        return folders.size();
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final FolderItemBinding binding;

        public FolderViewHolder(FolderItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // A click anywhere on the row root reaches onClick below.
            binding.getRoot().setOnClickListener(this);
            binding.executePendingBindings();
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION for a row being removed or not yet laid out,
            // and the guard keeps folders.get from being called with -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The holder is an inner class, so it reads listener and folders from its adapter.
                listener.onFolderClick(folders.get(position));
            }
        }
    }
}
