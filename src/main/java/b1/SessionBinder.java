package b1;

import android.os.Binder;

import com.brinelix.SessionService;

/** The binder SessionService hands to the activities that bind it. */
public class SessionBinder extends Binder {
    public final SessionService service;

    public SessionBinder(SessionService service) {
        this.service = service;
    }
}
