package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.brinelix.fragments.NavigationDrawerFragment;
import drawer.DrawerToggleHelper;
import insets.DrawerLayoutController;

public class NavigationDrawerToggle extends DrawerToggleHelper
{
    public final NavigationDrawerFragment fragment;

    @Override
    public void onDrawerOpened(View drawerView)
    {
        setProgress(1.0F);

        if (indicatorEnabled)
        {
            delegate.setActionBarDescription(openResId);
        }

        if (!fragment.isAdded())
        {
            return;
        }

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
        setProgress(0.0F);

        if (indicatorEnabled)
        {
            delegate.setActionBarDescription(closeResId);
        }

        if (!fragment.isAdded())
        {
            return;
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    public NavigationDrawerToggle(NavigationDrawerFragment fragment,
      Activity activity, DrawerLayoutController drawerLayout,
      int openResId, int closeResId)
    {
        super(activity, drawerLayout, openResId, closeResId);

        this.fragment = fragment;
    }
}
