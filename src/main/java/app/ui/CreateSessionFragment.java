/*
 * Shows the screen for a session being created: it inflates the layout, puts the session id passed
 * in the fragment arguments into a text field, and hands clicks on the cancel button to the
 * hosting WelcomeActivity.
 */
package app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelix.R;
import com.brinelix.activities.WelcomeActivity;

public class CreateSessionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_session_create, container, false);

        // The cast assumes the host is a WelcomeActivity; any other host throws ClassCastException
        // when the button is pressed.
        view.findViewById(R.id.cancelCreateSessionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WelcomeActivity)getActivity()).cancelCreatedSession();
            }
        });

        // Arguments must be set before the view is built, because a null bundle throws here; a
        // missing "sessionId" key gives null instead.
        Bundle b=getArguments();
        String sessionId=b.getString("sessionId");

        TextView sessionIdTextView=(TextView)view.findViewById(R.id.sessionNumberField);
        sessionIdTextView.setText(sessionId);

        return view;
    }
}
