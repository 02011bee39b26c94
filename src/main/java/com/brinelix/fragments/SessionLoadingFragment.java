/*
 * Inflates a static loading layout for the session screen and holds no state or logic of its own.
 */
package com.brinelix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinelix.R;

/**
 * Session loading screen
 */

public class SessionLoadingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.fragment_session_loading, container,
				false);
	}

}
