/*
 * Wraps a call to WelcomeActivity.openSessionAfterLoad so it can be posted and run later, passing
 * the stored activity, a fixed true and the back-stack flag chosen at construction.
 */
package app.ui.callbacks;

import com.brinelix.activities.WelcomeActivity;

public class ApplyFlagRunnable implements Runnable {
    public final WelcomeActivity activity;
    public final boolean popBackStack;

    public ApplyFlagRunnable(WelcomeActivity activity, boolean popBackStack) {
        this.activity = activity;
        this.popBackStack = popBackStack;
    }

    @Override
    public void run() {
        WelcomeActivity.openSessionAfterLoad(activity, true, popBackStack);
    }
}
