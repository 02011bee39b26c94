/*
 * Base fragment that borrows the hosting SessionActivity's session binder while it is resumed and
 * drops it on pause. onResume calls initialise, which takes the activity's binder if one exists
 * and then calls the onBound hook. getSession follows binder, then service, then session, and
 * returns null at the first missing link. Subclasses override onBound and onClientChanged; both do
 * nothing by default.
 */
package app.ui;

import android.app.Fragment;
import android.util.Log;

import com.brinelix.SessionService;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;

import b1.SessionBinder;

import java.security.InvalidParameterException;

public abstract class SessionFragment extends Fragment {

    public SessionBinder binder = null;

    /**
     * Returns null whenever the fragment is unbound, for example after onPause, or when the
     * service has no session.
     */
    public Session getSession() {
        SessionBinder binder = this.binder;
        if (binder == null) return null;
        SessionService service = binder.service;
        if(service==null)return null;
        return service.session;
    }

    public void initialise() {

        Log.i("SessionFragment","initialise");

        if(binder!=null) {
            Log.i("SessionFragment","already initialised");
            return;
        }

        // onResume calls super.onResume first, so isResumed is true there. A call made before the
        // fragment is resumed binds nothing.
        if (!isResumed()) return;

        // get sessionBinder from parentActivity
        SessionActivity parentActivity = (SessionActivity) getActivity();
        if (parentActivity == null)
            throw new InvalidParameterException("invalid state in onResume - no activity available!");

        // get our own instance of the sessionBinder
        SessionBinder parentActivitySessionBinder = parentActivity.sessionBinder;
        if (this.binder != null)
            throw new InvalidParameterException("there is already a sessionBinder set!");

        // If the activity has no binder yet, the fragment stays unbound and onBound is not called;
        // a later call to initialise can still bind.
        if (parentActivitySessionBinder != null) {
            this.binder = parentActivitySessionBinder;
            onBound();
        }
    }

    public void unbind()
    {
        binder = null;
    }


    public void onBound() { // do nothing on default
    }

    public void onClientChanged(SessionClient client)
    {
        // do nothing on default
    }

    @Override
    public void onPause()
    {
        Log.i("SessionFragment","onPause");
        // After this, getSession returns null until the next onResume binds again.
        if(binder!=null) unbind();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i("SessionFragment","onResume");
        initialise();
    }
}
