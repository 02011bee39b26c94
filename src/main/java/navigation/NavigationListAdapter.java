package navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinelix.EnabledModules;
import com.brinelix.R;

import java.util.ArrayList;

/**
 * The session drawer's pages: 1 participants, 2 chat, 3 desktop, 4 HD audio/video; a page is listed while its module
 * is enabled.
 */
public class NavigationListAdapter extends BaseAdapter {
    public static final long[] ALL_IDS = new long[]{1L, 2L, 3L, 4L};
    public static final int[] LABELS = new int[]{R.string.navigation_participants, R.string.navigation_chat,
            R.string.navigation_desktop, R.string.navigation_hd_audio_video};
    public static final int[] ICONS = new int[]{R.drawable.ic_navigation_participants, R.drawable.ic_navigation_chat,
            R.drawable.ic_navigation_desktop, R.drawable.ic_navigation_hd_audio_video};

    public final Context context;
    public final ArrayList<Long> itemIds = new ArrayList<>();

    public NavigationListAdapter(Context context) {
        this.context = context;
        for (long id : ALL_IDS) {
            itemIds.add(id);
        }
    }

    public void setEnabledModules(EnabledModules modules) {
        boolean[] enabled = new boolean[]{modules.isUsers(), modules.isChat(), modules.isDesktopSharing(),
                modules.isHdAudioVideo()};
        itemIds.clear();
        for (int i = 0; i < ALL_IDS.length; i++) {
            if (enabled[i]) {
                itemIds.add(ALL_IDS[i]);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemIds.size();
    }

    @Override
    public Object getItem(int position) {
        return itemIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // the drawer checks position -1 while nothing (or a hidden page) is selected
        return position >= 0 && position < itemIds.size() ? itemIds.get(position) : -1L;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_navigation, parent, false);
        }
        int index = (int) itemIds.get(position).longValue() - 1;
        view.setText(LABELS[index]);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(ICONS[index], 0, 0, 0);
        return view;
    }
}
