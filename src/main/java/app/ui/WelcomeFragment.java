/*
 * Welcome screen that inflates its layout and fills the session name field with the owner name
 * stored in shared preferences, or leaves the field empty when no name is saved.
 */
package app.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinelix.R;

public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.i("WelcomeFragment","onCreateView");
        View view= inflater.inflate(R.layout.fragment_welcome, container, false);

        Context c=getActivity();


        Log.i("BrinelixNameHandler","devices owner ownerName:");
        // The preferences file is named after the host activity's simple class name, so a name is
        // found only if that same activity class stored it; a different host reads a separate file
        // and gets the empty default.
        SharedPreferences prefs = c.getSharedPreferences(c.getClass().getSimpleName(), Context.MODE_PRIVATE);
        String ownerName = prefs.getString("com.brinelix.NAME", "");

        EditText editText=(EditText)view.findViewById(R.id.sessionName);
        editText.setText(ownerName);

        return view;
    }
}
