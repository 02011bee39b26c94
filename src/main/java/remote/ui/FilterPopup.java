/*
 * Popup that lets the user pick a presence filter from a chip group. The constructor inflates the
 * layout, sizes the popup to its content and checks the chip that matches the current filter. It
 * then hands the chip group and itself to a ForwardingCallback, which writes the new choice into
 * the same filter object, reports an icon to the listener and dismisses the popup.
 */
package remote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brinelix.R;
import com.brinelix.manager.model.UserListFilter;
import com.google.android.material.chip.ChipGroup;

public final class FilterPopup extends PopupWindow {

  public final UserListFilter filter;
  public final FilterPopup.FilterListener listener;

  public interface FilterListener {

    /**
     * iconId is a drawable resource matching the chosen status.
     */
    void onFilterChanged(int iconId);
  }

    public FilterPopup(Context context, UserListFilter filter, FilterPopup.FilterListener listener) {
        super();
        this.filter = filter;
        this.listener = listener;
        setContentView(LayoutInflater.from(context).inflate(R.layout.rm_search_status_filter, null));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Pre-selects the chip of the current presence status
        final ChipGroup statusChipGroup = (ChipGroup) this.getContentView().findViewById(R.id.chipGroup_status);
        int initialCheckedId;
        // Each break label jumps past the chip_all default; ordinal 2, for example, leaves
        // chip_offline checked.
        label:
        {
            // The mapping depends on enum declaration order: ordinal 1 means online, 2 means
            // offline, and any other ordinal, 0 included, falls through to all.
            switch (filter.presence.ordinal()) {
                case 1: {
                    initialCheckedId = R.id.chip_online;
                    break label;
                }
                case 2: {
                    initialCheckedId = R.id.chip_offline;
                    break label;
                }
            }
            initialCheckedId = R.id.chip_all;
        }
        // The chip is checked before the listener is attached, so setting the initial state does
        // not fire the callback that would dismiss the popup.
        statusChipGroup.check(initialCheckedId);
        statusChipGroup.setOnCheckedChangeListener(new ForwardingCallback(statusChipGroup, this));
    }
}
