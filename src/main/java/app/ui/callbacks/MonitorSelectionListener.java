package app.ui.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.brinelix.SessionService;
import com.brinelix.activities.RemoteSessionActivity;

/**
 * Handles selection of the monitor to present and switches the desktop sharing to it
 */
public final class MonitorSelectionListener implements AdapterView.OnItemSelectedListener {
    /** Remote session activity that holds the selected monitor */
    public final RemoteSessionActivity activity;
    /** Session service that owns the desktop sharing */
    public final SessionService service;

    public MonitorSelectionListener(RemoteSessionActivity activity, SessionService service) {
        this.activity = activity;
        this.service = service;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index,	long id){
        if(index == 0){
            // Index 0 is skipped, monitors start at index 1
            return;
        }
        if(activity.selectedMonitor != index){
            //New monitor was selected
            service.desktopSharing.setMonitor(index - 1);
            activity.selectedMonitor = index;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Do nothing
    }
}
