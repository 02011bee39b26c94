package com.brinelix.fcc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Connection info downloads from a loopback server of the test's own: the served data file, the protocols
 *  tried, and the errors a bad answer ends in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionInfoLoaderTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    private final ConnectionInfoLoader.Delegate delegate = new ConnectionInfoLoader.Delegate() {
        @Override
        public void onDownloadError(int errCode, String errDetail, String errTechDetail) {
            results.add("error " + errCode + " " + errDetail + " " + !errTechDetail.isEmpty());
        }

        @Override
        public void onDownloadCompleted(String serversList, String serversURL) {
            results.add(serversList + " " + serversURL);
        }
    };

    @After
    public void stopServer() {
        server.stop(0);
        TestSupport.closeSessions();
    }

    /** Serves each path with its status and body (plain http only); returns host:port. */
    private String serve(Object... pathStatusBody) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (int i = 0; i < pathStatusBody.length; i += 3) {
            int status = (int) pathStatusBody[i + 1];
            byte[] body = (byte[]) pathStatusBody[i + 2];
            server.createContext((String) pathStatusBody[i], exchange -> {
                requests.add(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private static void await(BooleanSupplier done, Runnable step) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            step.run();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String load(String url) throws InterruptedException {
        results.clear();
        new ConnectionInfoLoader().getConnectionInfo(RuntimeEnvironment.getApplication(), url, delegate);
        await(() -> !results.isEmpty(), () -> shadowOf(Looper.getMainLooper()).idle());
        return results.get(0);
    }

    @Test
    public void alternativeServerIsFetchedOverHttpsOrTheNamedHttpAndTheJoinUsesTheServedList() throws Exception {
        String host = serve("/content/conninfo.xml", 200,
                Files.readAllBytes(Paths.get("stubs/server/content/conninfo.xml")));
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_alternative_server", true)
                .putString("alternative_server", host).commit();
        SessionService service = TestSupport.bindSessionService();
        TestSupport.launchWelcome();

        // no scheme: https only, which the plain server never answers; the screen shows the error, no plain request
        System.loadLibrary("fcc");
        Intent join = new Intent(app, SessionService.class).putExtra("name", "Ada").putExtra("sessionId", 4711);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        service.onStartCommand(join, 0, 1);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before, () -> TestSupport.settle(service));
        assertEquals(app.getString(R.string.session_info_load_error, "/conninfo.xml", ""),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(asList(), requests);
        assertNull(service.session);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alternative_server", "http://" + host).commit();
        service.onStartCommand(join, 0, 2);
        await(() -> service.session != null && service.session.getSessionId() == 4711, () -> TestSupport.settle(service));
        assertEquals(asList("/content/conninfo.xml"), requests);
        assertEquals("https://127.0.0.1:8080/msav", service.session.getMediaSessionUrl());
    }

    @Test
    public void answersAreParsedByTypeAndBadOnesEndInTheirError() throws Exception {
        String host = serve("/list.txt", 200, " 10.0.0.1;10.0.0.2\n".getBytes(StandardCharsets.US_ASCII),
                "/content/conninfo.xml", 200, "<conninfo><strServerList>x</conninfo>".getBytes(StandardCharsets.US_ASCII),
                "/empty.xml", 200, "<conninfo/>".getBytes(StandardCharsets.US_ASCII),
                "/missing.xml", 404, new byte[0]);

        // a plain http address is tried over https after it fails; an https one never falls back to plain http
        assertEquals("10.0.0.1;10.0.0.2 ", load("http://" + host + "/list.txt"));
        assertEquals("error 1 /conninfo.xml false", load("http://" + host));
        assertEquals("error 1 /empty.xml false", load("http://" + host + "/empty.xml"));
        assertEquals("error 1 /missing.xml false", load("http://" + host + "/missing.xml"));
        assertEquals("error 1 /list.txt false", load("https://" + host + "/list.txt"));
        assertEquals("error 3  false", load(""));
        assertEquals(asList("/list.txt", "/content/conninfo.xml", "/empty.xml", "/missing.xml"), requests);
    }
}
