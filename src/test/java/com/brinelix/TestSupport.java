package com.brinelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brinelix.activities.SessionActivity;
import com.brinelix.activities.WelcomeActivity;
import com.brinelix.fcc.Session;
import com.brinelix.fragments.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does for the tests what Android does for the app: runs the SessionService it starts and binds, and the loopers. */
public final class TestSupport {
    /** the service the latest test bound */
    private static SessionService bound;
    /** the other devices the latest test joined */
    private static final List<Session> others = new ArrayList<>();

    private TestSupport() {
    }

    /** Creates the real SessionService and hands its binder to every bindService call, as the system would. */
    public static SessionService bindSessionService() {
        Application app = RuntimeEnvironment.getApplication();
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class),
                service.onBind(new Intent(app, SessionService.class)));
        return bound = service;
    }

    /** Closes the sessions the test's service still holds, as the app's leaving does, so that none of them stays in
     *  the engine's meeting of its number for the next test. */
    public static void closeSessions() {
        for (Session other : others) {
            other.close();
        }
        others.clear();
        if (bound != null) {
            bound.closeSession();
            bound.closeRemoteSession();
            settle(bound);
            bound = null;
        }
    }

    /** Another device in the meeting of a session number: a session of its own named name, with the parts (chat,
     *  video, audio, desktop sharing) that set gives it before it joins. */
    public static Session joinAsAnotherDevice(int sessionId, String name, Consumer<Session> set) {
        Session other = new Session();
        set.accept(other);
        other.setIsControllable(true);
        other.joinSession(sessionId, name, "", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        others.add(other);
        return other;
    }

    /** Shows a page of the session screen as a tap on its drawer item does. */
    public static void showPage(SessionActivity screen, long id) {
        NavigationDrawerFragment drawer = screen.navigationFragment;
        drawer.drawerList.performItemClick(null, drawer.navigationAdapter.itemIds.indexOf(id), id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the startService intents the app sent to the service, as the system would. */
    public static void deliverStarts(SessionService service) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getExtras() != null) { // Robolectric also records the extra-less bindService intents here
                service.onStartCommand(started, 0, 1);
            }
        }
    }

    /** Lets the app run until it is quiet: started services, the engine's executor and the main looper. */
    public static void settle(SessionService service) {
        for (int i = 0; i < 5; i++) {
            deliverStarts(service);
            try {
                service.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The launcher's start of the app: MAIN/LAUNCHER intent, created, started, resumed and bound to the service. */
    public static ActivityController<WelcomeActivity> launchWelcome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
