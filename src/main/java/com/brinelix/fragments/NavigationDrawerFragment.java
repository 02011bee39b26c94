package com.brinelix.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import navigation.NavigationListAdapter;

import com.brinelix.R;

import androidx.appcompat.app.ActionBarDrawerToggle;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer list fragment whose host activity must implement NavigationDrawerCallbacks. This class
 * never assigns drawerLayout, drawerContainer or drawerToggle, so each stays null until set from
 * outside, and every use but updateSessionIdView checks for that.
 */
public class NavigationDrawerFragment extends Fragment
{
	public static final int DEFAULT_POSITION = 0;

	public static final String STATE_SELECTED_ID = "selected_navigation_drawer_id";

	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	public NavigationDrawerCallbacks callbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	public ActionBarDrawerToggle drawerToggle;

	public DrawerLayout drawerLayout;
	public ListView drawerList;
	public View drawerContainer;

	public boolean userLearnedDrawer;
	public boolean fromSavedInstanceState;
	/**
	 * -1 until an item is selected or a saved id is restored.
	 */
	public long selectedId = -1;

	public NavigationListAdapter navigationAdapter;

	/**
	 * Session id shown in the drawer
	 * */
	public int sessionId;
	/**
	 * Id of first selected list item
	 * */
	public long initialId = 3L;

	public boolean selectionPending = false;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("FVNavDrawerFragment", "onCreate");
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to false, so a missing preference counts as not learned.
		userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		if (savedInstanceState != null)
		{
			Log.i("FVNavDrawerFragment", "savedInstanceState != null");
			// Bundle.getLong yields 0 when the key is absent. The restored id is checked in the
			// list once onCreateView runs.
			selectedId = savedInstanceState.getLong(STATE_SELECTED_ID);
			fromSavedInstanceState = true;
		}

		Log.i("FVNavDrawerFragment", "mFromSavedInstanceState:"+fromSavedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("FVNavDrawerFragment", "onCreateView");

		View view = inflater.inflate(
				R.layout.fragment_navigation_drawer,
				container, false);

		drawerList = (ListView) view.findViewById(R.id.navigation_list);

		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(id, true);
			}
		});

		// Set up the drawer's list view with items and click listener

		navigationAdapter = new NavigationListAdapter(getActivity());
		drawerList.setAdapter(navigationAdapter);

		// Rows are found by id, not position. If selectedId is not in itemIds, indexOf gives -1.
		drawerList.setItemChecked(navigationAdapter.itemIds.indexOf(selectedId), true);

		return view;
	}

	/**
	 * Records the id even when no list or host is present, so onSaveInstanceState still saves it.
	 * Then checks the row, optionally closes the drawer and notifies the host.
	 */
	public final void selectItem(long id, boolean closeDrawer)
	{
		selectedId = id;
		// -1 when the id is not in the adapter; that -1 is still passed to the callback.
		int position = navigationAdapter.itemIds.indexOf(id);
		Log.i("FVNavDrawerFragment", "selectItem, id:" + id + " closeDrawer:" + closeDrawer + " position:"+position);
		if (drawerList != null)
		{
			drawerList.setItemChecked(position, true);
		}
		if (drawerLayout != null && closeDrawer)
		{
			drawerLayout.closeDrawer(drawerContainer, true);
		}
		// callbacks is null between onDetach and the next onAttach, so a selection then reaches no
		// host.
		if (callbacks != null && navigationAdapter != null)
		{
			callbacks.onNavigationDrawerItemSelected(id, position);
		}

	}

	public final void updateSessionIdView()
	{
		// drawerContainer must already be assigned, because it is dereferenced without a check.
		TextView sessionIdView = (TextView)drawerContainer.findViewById(R.id.navigation_session_id);
		if (sessionIdView == null)
			return;

		sessionIdView.setText(String.valueOf(sessionId));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			callbacks = (NavigationDrawerCallbacks) activity;
		}
		catch (ClassCastException e)
		{
			// Rethrown with a message naming the interface the host activity must implement.
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so a detached activity receives no further selections.
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("FVNavDrawerFragment", "onSaveInstanceState, mCurrentSelectedId:"+selectedId);
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the selection after the activity is recreated.
		outState.putLong(STATE_SELECTED_ID, selectedId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration to the drawer toggle component.
		if (drawerToggle != null)
		{
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// If the drawer is open, show the global app actions in the action bar.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer))
		{
			inflater.inflate(R.menu.global, menu);
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			updateSessionIdView();

		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home button toggles the drawer while the drawer indicator is enabled
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks
	{
		/**
		 * Called when an item in the navigation drawer is selected.
		 *
		 * */
		void onNavigationDrawerItemSelected(long id, int position);
	}
}
