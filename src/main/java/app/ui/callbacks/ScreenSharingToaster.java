package app.ui.callbacks;

import android.widget.Toast;

import com.brinelix.R;
import com.brinelix.activities.SessionActivity;

public final class ScreenSharingToaster implements Runnable {
    public final int type;
    public final SessionActivity activity;

    public ScreenSharingToaster(SessionActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                Toast.makeText(activity, R.string.session_info_sreensharing_start, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(activity, R.string.session_info_sreensharing_stop, Toast.LENGTH_LONG).show();
        }

    }
}
