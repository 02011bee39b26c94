package com.brinelix.activities;

import static com.brinelix.activities.WelcomeTest.app;
import static com.brinelix.activities.WelcomeTest.bindService;
import static com.brinelix.activities.WelcomeTest.idle;
import static com.brinelix.activities.WelcomeTest.latestDialog;
import static com.brinelix.activities.WelcomeTest.message;
import static com.brinelix.activities.WelcomeTest.nextStartedActivity;
import static com.brinelix.activities.WelcomeTest.settle;
import static com.brinelix.activities.WelcomeTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.TestSupport;
import com.brinelix.fcc.FccLog;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links brinelix://<id>/http://<host:port>: connection info from a loopback server of the test's own, then the join. */
@RunWith(RobolectricTestRunner.class)
public class JoinByLinkTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        TestSupport.closeSessions();
    }

    private String serveConnInfo() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/content/conninfo.xml", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/server/content/conninfo.xml"));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static JoinByLinkActivity open(String link) {
        return WelcomeTest.launch(JoinByLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)), "Ada");
    }

    /** Runs the UI thread while the download (on Volley's threads) is under way. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void linkDownloadsTheConnectionInfoAndJoinJoins() throws Exception {
        SessionService service = bindService();
        JoinByLinkActivity activity = open("brinelix://4711/" + serveConnInfo());
        await(() -> !activity.linkServersList.isEmpty());
        assertEquals("127.0.0.1:8080", activity.linkServersList);
        assertEquals("http://127.0.0.1:8080/servers.txt", activity.linkServersUrl);

        // join info for the link, the engine closes that lookup, then the app joins the session it names
        activity.findViewById(R.id.welcomeJoinButton).performClick();
        settle(service);

        assertEquals(4711, activity.sessionId);
        assertEquals(4711, service.session.getSessionId());
        assertEquals(SessionActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void brokenLinksShowTheirErrors() throws Exception {
        bindService();
        open("brinelix://4711");
        assertEquals(str(R.string.join_error_invalid_link), message(latestDialog()));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        AlertDialog before = latestDialog();
        open("brinelix://4711/127.0.0.1:" + closedPort);
        await(() -> latestDialog() != before);
        assertEquals(str(R.string.join_error_network), message(latestDialog()));
    }

    @Test
    public void linkToNoSessionIsInvalid() throws Exception {
        SessionService service = bindService();
        JoinByLinkActivity activity = open("brinelix://nosuchlink/" + serveConnInfo());
        await(() -> !activity.linkServersList.isEmpty());

        activity.findViewById(R.id.welcomeJoinButton).performClick();
        settle(service);

        assertEquals(str(R.string.join_error_invalid_link), message(latestDialog()));
        assertFalse(activity.linkJoinPending);
    }

    @Test
    public void logLinkSetsTheLoggingDefaultsAndOpensTheWelcomeScreen() {
        bindService();
        JoinByLinkActivity activity = open("brinelix://log_default");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertTrue(prefs.getBoolean(FccLog.PREF_LOG_DEFAULT_ENABLED, false));
        assertFalse(prefs.getBoolean(FccLog.PREF_LOG_VERBOSE_ENABLED, true));
        assertEquals(WelcomeActivity.class.getName(), nextStartedActivity());
        assertTrue(activity.isFinishing()); // back from the welcome screen does not open the link again
    }
}
