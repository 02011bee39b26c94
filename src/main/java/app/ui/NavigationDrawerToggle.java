/*
 * ActionBarDrawerToggle that runs its own open and close handling and then, while the fragment is
 * attached, refreshes the host activity's options menu. The first time the drawer opens, it
 * records that the user has learned the drawer, both on the fragment and in default shared
 * preferences.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brinelix.fragments.NavigationDrawerFragment;

public class NavigationDrawerToggle extends ActionBarDrawerToggle
{
    public final NavigationDrawerFragment fragment;

    @Override
    public void onDrawerOpened(View drawerView)
    {
        super.onDrawerOpened(drawerView);

        // When the fragment is not added, getActivity may be null, so nothing below runs.
        if (!fragment.isAdded())
        {
            return;
        }

        // Only the first opening writes the preference. Later openings find the flag already set
        // and skip the write.
        if (!fragment.userLearnedDrawer)
        {
            fragment.userLearnedDrawer = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            sp.edit().putBoolean("navigation_drawer_learned", true).apply();
        }

        (fragment.getActivity()).invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        super.onDrawerClosed(drawerView);

        if (!fragment.isAdded())
        {
            return;
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    public NavigationDrawerToggle(NavigationDrawerFragment fragment,
      Activity activity, DrawerLayout drawerLayout,
      int openResId, int closeResId)
    {
        super(activity, drawerLayout, openResId, closeResId);

        this.fragment = fragment;
    }
}
