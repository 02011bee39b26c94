package com.brinelix.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComHttpTest {
    private HttpServer server;
    private String base;
    private volatile String lastMethod;
    private volatile String streamedIn;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // GET answers a fixed text, POST echoes its body in upper case
        server.createContext("/data", exchange -> {
            lastMethod = exchange.getRequestMethod();
            byte[] body = "POST".equals(lastMethod)
                    ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).toUpperCase()
                            .getBytes(StandardCharsets.UTF_8)
                    : "state=ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // takes the posted chunks, then answers with a chunked response (length 0) sent in three flushed parts
        server.createContext("/stream", exchange -> {
            streamedIn = exchange.getRequestHeaders().getFirst("Transfer-Encoding") + ":"
                    + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            for (String part : new String[] {"first;", "second;", "third"}) {
                out.write(part.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getReturnsStatusAndBody() {
        ComHttp.RequestResult result = ComHttp.sendRequest(base + "/data", null, 5);

        assertEquals("GET", lastMethod);
        assertTrue(result.success);
        assertEquals(200, result.status);
        assertArrayEquals("state=ok".getBytes(StandardCharsets.UTF_8), result.response);
        assertNull(result.errorText);
    }

    @Test
    public void postSendsDataAndReturnsBody() {
        ComHttp.RequestResult result = ComHttp.sendRequest(base + "/data",
                "hello engine".getBytes(StandardCharsets.UTF_8), 5);

        assertEquals("POST", lastMethod);
        assertTrue(result.success);
        assertEquals(200, result.status);
        assertArrayEquals("HELLO ENGINE".getBytes(StandardCharsets.UTF_8), result.response);
    }

    @Test
    public void errorStatusAndUnreachableHostFail() throws Exception {
        ComHttp.RequestResult notFound = ComHttp.sendRequest(base + "/missing", null, 5);
        assertFalse(notFound.success);
        assertEquals(404, notFound.status);
        assertEquals("Not Found", notFound.errorText);
        assertNull(notFound.response);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ComHttp.RequestResult unreachable = ComHttp.sendRequest("http://127.0.0.1:" + closedPort + "/data", null, 2);
        assertFalse(unreachable.success);
        assertEquals(0, unreachable.status);
        assertNotNull(unreachable.errorText);
        assertNull(unreachable.response);
    }

    @Test
    public void chunkedSendAndReadStreamWholeData() {
        // The JVM's HttpURLConnection (unlike Android's) rejects reading a GET set to chunked streaming, so the
        // connection is opened for sending; the response is then read the same way.
        ComHttpChunked http = new ComHttpChunked();
        assertTrue(http.initialiseHttpClient(base + "/stream", 5, true));
        assertTrue(http.sendRequest("abc".getBytes(StandardCharsets.UTF_8)).success);
        assertTrue(http.sendRequest("def".getBytes(StandardCharsets.UTF_8)).success);

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        ComHttpChunked.RequestResult read;
        while ((read = http.read()).success) {
            received.write(read.read, 0, read.read.length);
        }
        http.close();

        assertEquals("chunked:abcdef", streamedIn);
        assertNull(read.errorText);
        assertEquals("first;second;third", new String(received.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void chunkedReadWithoutBlockingCollectsTheResponseUntilItEnds() throws Exception {
        ComHttpChunked http = new ComHttpChunked();
        http.blockOnRead = false;
        assertTrue(http.initialiseHttpClient(base + "/stream", 5, true));
        assertTrue(http.sendRequest("abc".getBytes(StandardCharsets.UTF_8)).success);
        // the background reader that initialiseHttpClient starts for a read connection (see above)
        http.reader = new ComHttpChunked.StreamReader(http.httpConnection.getInputStream());
        new Thread(http.reader).start();

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        ComHttpChunked.RequestResult read;
        long end = System.currentTimeMillis() + 5000;
        while ((read = http.read()).success && System.currentTimeMillis() < end) {
            if (read.read != null) {
                received.write(read.read, 0, read.read.length);
            }
        }
        http.close();

        assertFalse("the end of the stream is seen", read.success);
        assertEquals("first;second;third", new String(received.toByteArray(), StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
