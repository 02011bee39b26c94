package app.ui.callbacks;

import com.brinelix.activities.WelcomeActivity;

public class ApplyFlagRunnable implements Runnable {
    public final WelcomeActivity activity;
    public final boolean flag;

    public ApplyFlagRunnable(WelcomeActivity mmgr, boolean flag) {
        this.activity = mmgr;
        this.flag = flag;
    }

    @Override
    public void run() {
        WelcomeActivity.openSessionAfterLoad(activity, true, flag);
    }
}
