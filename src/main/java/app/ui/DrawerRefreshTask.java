/*
 * Runnable that, when run, brings the fragment's drawer toggle indicator back in line with the
 * drawer's current open or closed state.
 */
package app.ui;

import com.brinelix.fragments.NavigationDrawerFragment;

public class DrawerRefreshTask implements Runnable
{
    public final NavigationDrawerFragment fragment;

    @Override
    public void run()
    {
        fragment.drawerToggle.syncState();
    }

    public DrawerRefreshTask(NavigationDrawerFragment fragment)
    {
        this.fragment = fragment;
    }
}
