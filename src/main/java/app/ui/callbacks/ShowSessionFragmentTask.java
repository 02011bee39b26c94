/*
 * Shows a CreateSessionFragment in the activity's container, with a session id passed in its
 * arguments.
 */
package app.ui.callbacks;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.ui.CreateSessionFragment;
import com.brinelix.R;
import com.brinelix.activities.WelcomeActivity;

public class ShowSessionFragmentTask implements Runnable {
    public final WelcomeActivity activity;
    public final int sessionId;

    public ShowSessionFragmentTask(WelcomeActivity activity, int sessionId) {
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        Fragment fragment = new CreateSessionFragment();
        Bundle bundle = new Bundle();
        // Only positive ids are passed as text, e.g. 4512 becomes "4512"; zero or a negative id
        // gives an empty string, so the key is always present.
        if (sessionId > 0) {
            bundle.putString("sessionId", "" + sessionId);
        } else {
            bundle.putString("sessionId", "");
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // When skipBackStack is set, the replacement is not recorded, so pressing back does not
        // restore the previous fragment.
        if (!activity.skipBackStack) {
            transaction.addToBackStack("creatingFragment");
        }
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

}
