package com.brinelix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinelix.activities.WelcomeActivity;
import com.brinelix.fcc.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does and prints what the welcome screen shows (README: how to start the app). */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launcherOpensWelcomeScreen() {
        TestSupport.bindSessionService();
        WelcomeActivity activity = TestSupport.launchWelcome().get();
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println("Brinelix welcome screen (engine stand-in " + Session.getSourceRevision() + "):\n" + screen);

        assertNotNull(activity.sessionBinder);
        String shown = screen.toString();
        assertTrue(shown.contains("[name field: " + activity.getString(R.string.welcome_name_hint)));
        for (int label : new int[] {R.string.welcome_create, R.string.welcome_join, R.string.welcome_remote_manager,
                R.string.welcome_settings}) {
            assertTrue(shown.contains("[button: " + activity.getString(label) + "]"));
        }
        assertTrue(shown.contains(activity.getString(R.string.welcome_help)));
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.append("[name field: ").append(((EditText) view).getHint()).append("] ")
                    .append(((EditText) view).getText()).append('\n');
        } else if (view instanceof Button) {
            out.append("[button: ").append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
