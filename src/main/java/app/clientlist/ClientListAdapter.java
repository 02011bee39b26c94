/*
 * Backs a list view of session clients split into three permission levels, each kept in a TreeMap
 * sorted by client id. addClient and removeClient change those maps and then call every registered
 * DataSetObserver, so the list view reads getCount and getItem again. getItem walks the groups in
 * order to turn a flat position into a group and an index within it. getView draws each client as
 * a row with its name, control and sharing icons, and a role icon colored by id.
 */
package app.clientlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brinelix.R;
import com.brinelix.fcc.SessionClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ClientListAdapter implements ListAdapter {
    /**
     * All three icon arrays hold seven colors in the same order, and getView indexes each of them
     * with id % 7, so a client keeps its color when its role changes.
     */
    public static final int[] moderatorIcons = new int[]{R.drawable.moderator_black, R.drawable.moderator_blue, R.drawable.moderator_green, R.drawable.moderator_magenta, R.drawable.moderator_orange, R.drawable.moderator_purple, R.drawable.moderator_turquoise};
    public static final int[] activeUserIcons = new int[]{R.drawable.user_active_black, R.drawable.user_active_blue, R.drawable.user_active_green, R.drawable.user_active_magenta, R.drawable.user_active_orange, R.drawable.user_active_purple, R.drawable.user_active_turquoise};
    // One map per permission level (permission - 1), keyed by client id.
    public ArrayList<TreeMap<Integer, SessionClient>> clientsByPermission = new ArrayList<>(3);
    public Context context;
    public ArrayList<DataSetObserver> observers = new ArrayList<>();
    public static final int[] passiveUserIcons = new int[]{R.drawable.user_passive_black, R.drawable.user_passive_blue, R.drawable.user_passive_green, R.drawable.user_passive_magenta, R.drawable.user_passive_orange, R.drawable.user_passive_purple, R.drawable.user_passive_turquoise};

    public ClientListAdapter(Context context) {
        this.context = context;
        // Creates the three maps up front so get(permission - 1) in addClient finds a map; a
        // permission outside 1 to 3 still throws IndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            this.clientsByPermission.add(i, new TreeMap());
        }
    }

    public void addClient(SessionClient client) {
        Log.i("ClientListAdapter", "add, id:" + client.getId());
        // put replaces a client with the same id only inside this permission's map; the other two
        // maps are not checked.
        this.clientsByPermission.get(client.getPermission() - 1).put(Integer.valueOf(client.getId()), client);
        notifyObservers();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Searches the groups from lowest to highest permission and removes the id from the first map
     * holding it; returns false without notifying when no map has it.
     */
    public boolean removeClient(int id) {
        Map<Integer, SessionClient> list = null;
        for (int i = 0; i < 3; i++) {
            if (this.clientsByPermission.get(i).containsKey(Integer.valueOf(id))) {
                list = this.clientsByPermission.get(i);
                break;
            }
        }
        if (list == null || list.remove(Integer.valueOf(id)) == null) {
            return false;
        }
        notifyObservers();
        return true;
    }

    public final void notifyObservers() {
        for (int i = 0; i < this.observers.size(); i++) {
            this.observers.get(i).onChanged();
        }
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {
        if (cellView == null) {
            // Inflates a new row only when no recycled view is passed in, using an inflater cloned
            // with the ChatFragment theme so the row's attributes resolve against that style.
            cellView = LayoutInflater.from(this.context).cloneInContext(new ContextThemeWrapper(this.context, R.style.ChatFragment)).inflate(R.layout.item_session_participant, parent, false);
        }
        SessionClient client = (SessionClient) getItem(position);
        TextView textViewName = (TextView) cellView.findViewById(R.id.comment);
        View mouseView = cellView.findViewById(R.id.image_controlling);
        View desktopView = cellView.findViewById(R.id.image_sharing);
        View roleView = cellView.findViewById(R.id.image_role);
        if (client != null) {
            textViewName.setText(client.getName());
            if (client.isCanControlDesktop()) {
                mouseView.setVisibility(View.VISIBLE);
                mouseView.setBackgroundResource(client.isControlling() ? R.drawable.mouse_active : R.drawable.mouse);
            } else {
                mouseView.setVisibility(View.INVISIBLE);
            }
            if (client.isCanShareDesktop()) {
                desktopView.setVisibility(View.VISIBLE);
                desktopView.setBackgroundResource(client.isSharingDesktop() ? R.drawable.desktop_active : R.drawable.desktop);
            } else {
                desktopView.setVisibility(View.INVISIBLE);
            }
            // The id picks one of seven colors: id 9 gives 9 % 7 = 2, the green icon of whichever
            // set applies, and isMaster takes precedence over isActive.
            int num = client.getId() % 7;
            roleView.setBackgroundResource(client.isMaster()
                    ? moderatorIcons[num]
                    : (client.isActive() ? activeUserIcons[num] : passiveUserIcons[num])
            );
        } else {
            // Reached when getItem returns null because position is at or beyond getCount.
            textViewName.setText(this.context.getText(R.string.session_participants_no_data));
            mouseView.setVisibility(View.INVISIBLE);
            desktopView.setVisibility(View.INVISIBLE);
        }
        return cellView;
    }

    @Override
    public int getCount() {
        int totalCount = 0;
        for (int i = 0; i < this.clientsByPermission.size(); i++) {
            totalCount += this.clientsByPermission.get(i).size();
        }
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        Log.i("ClientListAdapter", "getItem, position:" + position + " count0:" + this.clientsByPermission.get(0).size() + " count1:" + this.clientsByPermission.get(1).size() + " count2:" + this.clientsByPermission.get(2).size());
        // offs holds minus the sizes of the groups already passed, so position + offs is the index
        // inside the current group. With group sizes 2, 0 and 3 and position 3, offs becomes -2
        // after group 0, group 1 is skipped, and group 2 returns its entry at index 1, the
        // second-smallest id.
        int offs = 0;
        for (int indGroup = 0; indGroup < this.clientsByPermission.size(); indGroup++) {
            TreeMap<Integer, SessionClient> list = this.clientsByPermission.get(indGroup);
            if (list.size() > position + offs) {
                Log.i("ClientListAdapter", "success, position+offset:" + (position + offs));
                Log.i("ClientListAdapter", "success, indGroup:" + indGroup);
                // toArray copies the entry set in ascending id order on every call, so each lookup
                // costs time linear in the group's size.
                SessionClient result = (SessionClient) ((Map.Entry) list.entrySet().toArray()[position + offs]).getValue();
                Log.i("ClientListAdapter", "success, result:" + result);
                return result;
            }
            offs -= list.size();
        }
        Log.i("ClientListAdapter", "getItem --> null, position:" + position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        Log.i("ClientListAdapter", "getItemId, position:" + position);
        // position must be below getCount, since getItem otherwise returns null and getId throws
        // NullPointerException.
        SessionClient client = (SessionClient) getItem(position);
        Log.i("ClientListAdapter", "getItemId, client:" + client);
        return client.getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, matching the single type reported by getViewTypeCount.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Item ids are client ids, which stay with the same client across data changes.
        return true;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The ArrayList accepts the same observer twice, and it is then notified twice per change
        // until removed once for each add.
        this.observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observers.remove(observer);
    }
}
