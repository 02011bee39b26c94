package com.brinelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.CreateSessionFragment;
import app.ui.WelcomeFragment;

import com.brinelix.LoginResult;
import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.TestSupport;
import com.brinelix.control.KnoxLicenseReceiver;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionListener;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import u1.PasswordCodec;

/** The welcome screen's jobs, driven through its buttons and dialogs with the service bound and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeSessions() {
        TestSupport.closeSessions();
    }

    static SessionService bindService() {
        return TestSupport.bindSessionService();
    }

    static <T extends WelcomeActivity> T launch(Class<T> type, Intent intent, String name) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return named(activity, name);
    }

    static WelcomeActivity launchWelcome(String name) {
        return named(TestSupport.launchWelcome().get(), name);
    }

    private static <T extends WelcomeActivity> T named(T activity, String name) {
        shadowOf(app()).clearStartedServices(); // the screen's bindService is no start
        if (name != null) {
            ((EditText) activity.findViewById(R.id.sessionName)).setText(name);
        }
        return activity;
    }

    /** Delivers what the app started to the service and lets the engine and UI threads run until quiet. */
    static void settle(SessionService service) {
        TestSupport.settle(service);
    }

    static AlertDialog latestDialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static String nextStartedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void fire(Session session, java.util.function.Consumer<SessionListener> event) {
        for (SessionListener listener : session.getListener().getListeners()) {
            event.accept(listener);
        }
    }

    static void storeCredentials() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("license_number", "1234-5678")
                .putString("password", PasswordCodec.encode("secret")).putBoolean("is_password_encoded", true).commit();
    }

    /** The join dialog: types the number and presses OK. */
    static AlertDialog joinWithNumber(WelcomeActivity activity, String number) {
        activity.findViewById(R.id.welcomeJoinButton).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    static Object shownFragment(WelcomeActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void appStartsOnWelcomeScreenAndKeepsTheName() {
        bindService();
        WelcomeActivity activity = launchWelcome("Ada");

        assertTrue(shownFragment(activity) instanceof WelcomeFragment);
        assertEquals(str(R.string.welcome_help), ((TextView) activity.findViewById(R.id.welcome_help)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());
        activity.findViewById(R.id.welcomeJoinButton).performClick();

        String tags = Build.TAGS;
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        WelcomeActivity next = launchWelcome(null);
        ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        assertEquals("Ada", ((EditText) next.findViewById(R.id.sessionName)).getText().toString());
        assertEquals(View.VISIBLE, next.findViewById(R.id.welcome_rooted_warning).getVisibility());
    }

    @Test
    public void createWithoutCredentialsAsksForThemAndOpensSettings() {
        bindService();
        WelcomeActivity activity = launchWelcome("Ada");

        activity.findViewById(R.id.createSession).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(str(R.string.welcome_enter_credentials), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals(SettingsActivity.class.getName(), nextStartedActivity());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void createWithCredentialsEndsInTheLicenceRefusal() {
        storeCredentials();
        SessionService service = bindService();
        WelcomeActivity activity = launchWelcome("Ada");

        activity.findViewById(R.id.createSession).performClick();
        settle(service);

        assertEquals(str(R.string.login_error_licence_infos_invalid), message(latestDialog()));
        assertNull(service.session);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());
    }

    @Test
    public void createdSessionShowsItsNumberAndCancelClosesIt() {
        storeCredentials();
        SessionService service = bindService();
        WelcomeActivity activity = launchWelcome("Ada");
        activity.findViewById(R.id.createSession).performClick();

        // behind the refused login: the service's own session set-up, then the engine's answer
        service.createSession(false);
        fire(service.session, l -> l.onSessionCreated(4711));
        idle();
        assertTrue(shownFragment(activity) instanceof CreateSessionFragment);
        assertEquals("4711", ((TextView) activity.findViewById(R.id.sessionNumberField)).getText().toString());

        activity.findViewById(R.id.cancelCreateSessionButton).performClick();
        idle();
        assertNull(service.session);
        assertFalse(activity.waitingForSession);
        assertTrue(shownFragment(activity) instanceof WelcomeFragment);
    }

    @Test
    public void joinByNumberOpensTheSessionScreen() {
        SessionService service = bindService();
        WelcomeActivity activity = launchWelcome("Ada");

        joinWithNumber(activity, "4711");
        settle(service);

        assertEquals(4711, service.session.getSessionId());
        assertEquals("Ada", service.session.getMyClient().getName());
        assertEquals(SessionActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void joinRejectsAnInvalidNumberAndNeedsTheNetwork() {
        bindService();
        WelcomeActivity activity = launchWelcome("Ada");

        AlertDialog join = joinWithNumber(activity, "");
        assertEquals(str(R.string.session_error_invalid_number), message(latestDialog()));
        ((EditText) shadowOf(join).getView()).setText("12a");
        click(join, AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.session_error_invalid_number), message(latestDialog()));

        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        ((EditText) shadowOf(join).getView()).setText("4711");
        click(join, AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.no_network_message), message(latestDialog()));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void sessionPasswordIsAskedForAndOkJoinsAgainWithIt() {
        SessionService service = bindService();
        WelcomeActivity activity = launchWelcome("Ada");
        joinWithNumber(activity, "4711");
        settle(service);

        fire(service.session, l -> l.onSessionOpenResult(4711, 8)); // the session wants a password
        settle(service);
        AlertDialog prompt = latestDialog();
        assertEquals(str(R.string.session_password_title), shadowOf(prompt).getTitle().toString());
        ((EditText) shadowOf(prompt).getView()).setText("geheim");
        click(prompt, AlertDialog.BUTTON_POSITIVE);

        Intent again = shadowOf(app()).peekNextStartedService();
        assertEquals("geheim", again.getStringExtra("password"));
        assertEquals(4711, again.getIntExtra("sessionId", 0));
        nextStartedActivity(); // the first join's
        settle(service);
        assertEquals(4711, service.session.getSessionId());
        assertEquals(SessionActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void remoteManagerLoginEndsInTheLicenceRefusal() {
        SessionService service = bindService();
        WelcomeActivity activity = launchWelcome("Ada");

        activity.findViewById(R.id.welcomeRemoteManagerButton).performClick();
        settle(service);

        assertEquals(str(R.string.login_error_licence_infos_invalid), message(latestDialog()));
        assertNull(service.remoteSession);
        assertNull(nextStartedActivity());
    }

    /** Starts the Remote Manager login with the engine thread held, so the test answers in place of the licence server. */
    static void remoteManagerLoginSucceeds(boolean remoteManagerRight, String expectedActivity, String expectedMessage) throws Exception {
        SessionService service = bindService();
        WelcomeActivity activity = launchWelcome("Ada");
        CountDownLatch hold = new CountDownLatch(1);
        service.executor.submit(() -> { hold.await(); return null; });
        activity.findViewById(R.id.welcomeRemoteManagerButton).performClick();
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);

        if (remoteManagerRight) {
            service.remoteSession.setSessionType(Session.SESSION_TYPE_REMOTE);
        }
        service.remoteSessionForwarder.onSessionUserLoginSuccess(new LoginResult("Ada", "RemoteManager", "guid-1", false, false));
        idle();
        assertEquals(expectedActivity, nextStartedActivity());
        assertEquals(remoteManagerRight, service.remoteManager != null);
        if (expectedMessage != null) {
            assertEquals(expectedMessage, message(latestDialog()));
            assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        }
        hold.countDown();
        settle(service);
    }

    @Test
    public void remoteManagerOpensBehindTheLogin() throws Exception {
        remoteManagerLoginSucceeds(true, RemoteManagerActivity.class.getName(), null);
    }

    @Test
    public void remoteManagerWithoutTheRightIsNotAllowed() throws Exception {
        remoteManagerLoginSucceeds(false, null, str(R.string.login_error_remote_manager_not_allowed));
    }

    @Test
    public void ssoAnswerOpensTheWebViewAndBackGoesBackInIt() {
        bindService();
        WelcomeActivity activity = launchWelcome("Ada");

        activity.onSessionReceivedSSOAuthInfo("token", "http://127.0.0.1:9/sso/login", 0);
        idle();
        WebView webView = activity.ssoFragment.webView;
        assertEquals("http://127.0.0.1:9/sso/login", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void ssoAnswerWithoutUrlIsNotAllowed() {
        bindService();
        WelcomeActivity activity = launchWelcome("Ada");

        activity.onSessionReceivedSSOAuthInfo("token", "", 0);

        assertEquals(str(R.string.login_error_single_signon_not_allowed), message(latestDialog()));
        assertTrue(shownFragment(activity) instanceof WelcomeFragment);
    }

    @Test
    public void notificationOpensTheRunningSessionAgain() {
        SessionService service = bindService();
        WelcomeActivity activity = launchWelcome("Ada");
        joinWithNumber(activity, "4711");
        settle(service);
        nextStartedActivity();

        Intent tapped = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tapped.getComponent().getClassName());
        WelcomeActivity reopened = launch(WelcomeActivity.class, tapped, null);

        assertEquals(SessionActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void knoxLicenseBroadcastStoresItsStatus() {
        app().sendBroadcast(new Intent("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")
                .putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 301));
        idle();

        assertTrue(KnoxLicenseReceiver.received);
        assertEquals(301, KnoxLicenseReceiver.licenseErrorCode);
    }
}
