/*
 * RecyclerView adapter that lists RemoteService rows through data binding. Each bind gives the
 * row's binding both the service and its view holder, and the holder forwards row clicks, with the
 * clicked view, to the RemoteItemListener. The holder also offers findValue, which reads one key
 * from text made of newline-separated key=value lines.
 */
package remote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.R;
import com.brinelix.manager.model.RemoteService;

import app.databinding.ServiceItemBinding;
import android.util.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
    public final ArrayList<RemoteService> services;
    public final RemoteItemListener listener;
    public final Context context;

    public ServiceAdapter(Context context, RemoteItemListener listener) {
        this.context = context;
        this.listener = listener;
        services = new ArrayList<>();
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.rm_list_service_entry, parent, false);
        return new ServiceViewHolder((ServiceItemBinding) binding);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        RemoteService service = services.get(position);
        holder.binding.setService(service);
        // Passing the holder lets the layout's binding expressions reach it.
        holder.binding.setListener(holder);
        // Binding now, not on the next frame, keeps a recycled row from briefly showing its
        // previous service.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    public final class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ServiceItemBinding binding;
        public final ServiceAdapter adapter = ServiceAdapter.this;

        public ServiceViewHolder(ServiceItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The NO_POSITION guard keeps services.get from being called for a row that is being
            // removed.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onServiceClick(services.get(position), view);
            }
        }

        /**
         * Looks up the value of a key in "key=value" lines, or "" if it is missing.
         */
        public final String findValue(String info, String key) {
            // A limit of 0 means no limit, so every line is kept, empty lines included.
            Iterable iter = StringsKt.split(info, new String[]{"\n"}, false, 0);
            // iter is a list, so its real size sets the expected entry count; the map gets room
            // for that many entries, with a floor of 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iter, 10));
            LinkedHashMap map = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            Pair pair;
            for (Object o : iter) {
                String s = (String) o;
                // The limit of 2 splits only at the first "=", so "host=a=b" gives key "host" and
                // value "a=b".
                List parts = StringsKt.split(s, new String[]{"="}, false, 2);
                if (parts.size() > 1) {
                    pair = new Pair(parts.get(0), parts.get(1));
                } else {
                    // A line with no "=" maps its whole text to an empty value.
                    pair = new Pair(parts.get(0), "");
                }
                // A key that appears again replaces the earlier value, so the last line wins.
                map.put(pair.first, pair.second);
            }
            // For "user=bob\nmode", key "user" gives "bob", and both "mode" and an absent key give
            // "". Keys are not trimmed, so "a = b" stores key "a ".
            String str = (String) map.get(key);
            if (str != null) {
                return str;
            } else {
                return "";
            }
        }
    }
}
