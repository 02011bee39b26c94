package com.brinelix.fcc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.remote.RemoteBrowserDelegate;
import b1.SessionEventListener;

import com.brinelix.LoginResult;
import com.brinelix.SessionService;
import com.brinelix.TestSupport;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine stand-in's rules as the app meets them: SessionService starts, joins and closes its sessions, the
 *  screens' calls change the clients, the Remote Manager behind the login feeds RemoteBrowserDelegate. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private static final String ROOT = "{00000000-0000-0000-0000-000000000000}";

    private SessionService service;
    private Session started;
    /** every callback the test's listeners got, as "name args" (objects by their class name) */
    private final List<String> events = new ArrayList<>();
    /** the arguments of the latest call of each callback */
    private final Map<String, Object[]> last = new HashMap<>();
    /** holds the engine thread so the login refusal waits behind what the test runs past the login */
    private final CountDownLatch hold = new CountDownLatch(1);

    @Before
    public void bindService() {
        System.loadLibrary("fcc"); // WelcomeActivity's static block loads the engine in the app
        service = TestSupport.bindSessionService();
        // listens as WelcomeActivity does: to the service, and to each session it starts before the engine runs
        service.listeners.addListener(recorder(SessionEventListener.class));
    }

    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? 0 : type.getSimpleName();
            }
            Object[] a = args == null ? new Object[0] : args;
            events.add((name + " " + Stream.of(a).map(x -> x instanceof Number || x instanceof String
                    ? x.toString() : x.getClass().getSimpleName()).collect(Collectors.joining(","))).trim());
            last.put(name, a);
            if (name.equals("onSessionStarted")) {
                started = (Session) a[0];
                started.getListener().addListener(recorder(SessionListener.class));
                if (service.chat != null) {
                    service.chat.getListener().addListener(recorder(ChatListener.class));
                }
                if (service.desktopSharing != null) {
                    service.desktopSharing.getListener().addListener(recorder(DesktopSharingListener.class));
                }
            }
            return null;
        }));
    }

    /** What the engine reported to the session's listeners, without the service's own events. */
    private List<String> engine() {
        return events.stream().filter(e -> !e.matches("onSession(Started|Closing|Closed) .*")).collect(Collectors.toList());
    }

    private static List<String> states(int... states) {
        List<String> list = new ArrayList<>();
        for (int state : states) {
            list.add("onSessionConnectionStateChanged " + state);
        }
        return list;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static List<String> joined(int sessionId) {
        return concat(concat(states(4, 8), asList("onSessionOpenResult " + sessionId + ",0")),
                concat(states(25, 40), asList("onSessionModulePermissionUpdated EnabledModules", "onSessionJoined")));
    }

    private Intent start(String name, int sessionId) {
        return new Intent(RuntimeEnvironment.getApplication(), SessionService.class).putExtra("name", name)
                .putExtra("sessionId", sessionId);
    }

    private Session join(String name) {
        events.clear();
        service.onStartCommand(start(name, 4711), 0, 1);
        TestSupport.settle(service);
        return started;
    }

    private int count(String event) {
        return (int) events.stream().filter(e -> e.startsWith(event)).count();
    }

    /** Runs a screen's call on a client: it must report one update that the session also stored. */
    private SessionClient updated(Runnable call) {
        int before = count("onSessionClientUpdated");
        call.run();
        assertEquals(before + 1, count("onSessionClientUpdated"));
        SessionClient client = (SessionClient) last.get("onSessionClientUpdated")[0];
        assertEquals(client, started.getClient(client.getId()));
        return client;
    }

    @Test
    public void hostingAndRemoteManagerLoginAreRefusedAndStateTwoTearsDown() {
        for (boolean remoteManager : new boolean[] {false, true}) {
            events.clear();
            service.onStartCommand(start("Ada", 0).putExtra("forRemoteManager", remoteManager), 0, 1);
            TestSupport.settle(service);

            assertEquals(concat(states(4, 8), concat(asList("onSessionUserLoginError 13,7"), states(2))), engine());
            assertTrue(events.contains("onSessionClosed Session"));
            assertNull(remoteManager ? service.remoteSession : service.session);
            if (!remoteManager) {
                assertEquals(0, started.cppThis); // destroyed by the teardown
            }
        }
    }

    @Test
    public void joinListsMyClientAndMyCallsChangeItAndChat() {
        Session session = join("Ada");
        assertEquals(joined(4711), engine());
        assertEquals(1, session.getClients().size());
        SessionClient me = session.getClients().get(0);
        assertEquals("Ada", me.getName());
        assertEquals(me, session.getMyClient());
        assertTrue(me.isMaster());
        int id = me.getId();

        // a chat message I send comes back to the chat listeners as mine
        service.chat.send("Hello");
        ChatMessage message = (ChatMessage) last.get("onChatMessageReceived")[0];
        assertTrue(message.isMyself());
        assertEquals("Ada", message.getSender());
        assertEquals(id, message.getSenderId());
        assertEquals("Hello", service.chat.getMessages().get(0).getMessage());

        assertEquals("Bea", updated(() -> session.setName(id, "Bea")).getName());
        assertTrue(updated(() -> session.setMuted(id, true)).isMuted());
        assertTrue(updated(() -> session.setParked(id, true)).isParked());
        assertTrue(updated(() -> session.setController(id, id)).isControlling());
        assertTrue(updated(() -> session.setPresentator(id)).isSharingDesktop());
        assertSame(service.desktopSharing.getGrabber(), last.get("onDesktopGrabberSet")[0]);
        SessionClient passive = updated(() -> session.setPermission(id, SessionClient.PERMISSION_PASSIVE));
        assertTrue(passive.isPassive());
        assertFalse(passive.isAudioAllowed());
        assertTrue(passive.isChatAllowed());
        assertFalse(updated(() -> session.setPresentator(-1)).isSharingDesktop());
    }

    @Test
    public void closeAndDisconnectingMyselfGoOfflineAndTearDown() {
        Session session = join("Ada");
        events.clear();
        service.closeSession();
        TestSupport.settle(service);
        assertEquals(states(41, 24, 2), engine());
        assertTrue(events.contains("onSessionClosed Session"));
        assertNull(service.session);
        assertEquals(0, session.cppThis);

        Session again = join("Ada");
        events.clear();
        again.disconnectClient(again.getMyClient().getId());
        TestSupport.settle(service);
        assertEquals(concat(asList("onSessionClientLeft 1"), states(41, 24, 2)), engine());
        assertNull(service.session);
    }

    /** The Remote Manager as SessionService builds it when the login succeeds (answered here in place of the licence
     *  server while the engine thread is held), with the app's delegate attached as RemoteManagerActivity does. */
    private RemoteBrowserDelegate openRemoteManager() throws Exception {
        service.executor.submit(() -> {
            hold.await();
            return null;
        });
        service.onStartCommand(start("Ada", 0).putExtra("forRemoteManager", true), 0, 1);
        service.remoteSession.setSessionType(Session.SESSION_TYPE_REMOTE);
        service.remoteSessionForwarder.onSessionUserLoginSuccess(
                new LoginResult("Ada Lovelace", "RemoteManager", "{ada}", false, false));

        RemoteBrowserDelegate delegate = new RemoteBrowserDelegate(RuntimeEnvironment.getApplication());
        service.remoteManager.setDelegate(delegate);
        service.remoteManager.notifyUILoaded();
        return delegate;
    }

    private ConnectToRemoteInformation connect(RemoteBrowserDelegate delegate, String guid) {
        assertEquals(0, service.remoteManager.connectRemoteService(guid));
        shadowOf(Looper.getMainLooper()).idle();
        return delegate.connectLive.getValue();
    }

    @Test
    public void remoteManagerSendsTheUsersTreeAndConnectsKnownOnlineServicesOnly() throws Exception {
        RemoteBrowserDelegate delegate = openRemoteManager();
        assertEquals(4, delegate.rootFolders.size());
        RemoteFolder folder = delegate.findFolder("{ada}");
        assertEquals("Ada Lovelace", folder.getName());
        assertEquals(ROOT, folder.getGuidParentFolder());
        assertEquals(1, delegate.services.size());
        RemoteService device = delegate.services.get(0);
        assertEquals("{ada}", device.getGuidParentFolder());
        assertTrue(device.isOnline());
        assertTrue(device.getStateData().contains("Session[1].UserDisplayName=Ada Lovelace"));

        assertEquals(-1, service.remoteManager.connectRemoteService("{unknown}"));
        ConnectToRemoteInformation info = connect(delegate, device.getGuidService());
        assertEquals(device.getGuidService(), info.guidRemote);
        assertEquals(device.getName(), info.remoteClientName);
        assertEquals("Ada Lovelace", info.sessionClientName);
        assertEquals("{ada}", info.guidUser);
        assertTrue(info.sessionId > 0);
        assertTrue(delegate.findService(device.getGuidService()).isLastUsed());

        hold.countDown(); // the held login is refused: the teardown leaves the native session, so it goes by hand
        TestSupport.settle(service);
        started.destroy(); // the Remote Manager's session is gone: its device is offline
        assertEquals(-1, service.remoteManager.connectRemoteService(device.getGuidService()));
    }

    private static int red(Object[] frame, int x, int y) {
        return ((ByteBuffer) frame[1]).get(4 * (y * (int) frame[2] + x)) & 0xff;
    }

    @Test
    public void remoteDesktopRendersFramesOfItsSizeAndInputMovesTheCursor() throws Exception {
        RemoteBrowserDelegate delegate = openRemoteManager();
        ConnectToRemoteInformation info = connect(delegate, delegate.services.get(0).getGuidService());
        hold.countDown();
        TestSupport.settle(service);
        // what RemoteManagerActivity does with the connect information
        service.connectionInfo = info;
        service.createSession(true);
        events.clear();
        service.executor.submit(() -> service.session.joinRemoteService(info));
        TestSupport.settle(service);
        assertEquals(concat(joined(info.sessionId), asList("onDesktopSharingRendererSet DesktopRenderer",
                "onDesktopSharingInputSet DesktopInput")), engine());
        DesktopRenderer renderer = service.desktopSharing.getRenderer();
        DesktopInput input = service.desktopSharing.getInput();
        assertSame(renderer, last.get("onDesktopSharingRendererSet")[0]);
        assertTrue(service.desktopSharing.getMonitorCount() >= 2);

        renderer.getListener().addListener(recorder(DesktopRendererListener.class));
        renderer.rerender();
        Object[] frame = last.get("onDesktopRendererSamplesNotification");
        int width = (int) frame[2], height = (int) frame[3];
        assertEquals(1280, width);
        assertTrue(height >= 400 && height <= 520);
        assertEquals(width * height * 4, ((ByteBuffer) frame[1]).remaining());

        input.sendMouseButton(1, true, 100, 50);
        Object[] clicked = last.get("onDesktopRendererSamplesNotification");
        assertNotSame(frame[1], clicked[1]);
        int[] cursor = new int[2];
        input.getRemoteCursorPosition(cursor);
        assertArrayEquals(new int[] {100, 50}, cursor);
        assertEquals(255, red(clicked, 100, 50));
        assertNotEquals(255, red(clicked, 99, 50));

        input.sendMouseMovement(30, -20, 0, false);
        input.getRemoteCursorPosition(cursor);
        assertArrayEquals(new int[] {130, 30}, cursor);
        Object[] moved = last.get("onDesktopRendererSamplesNotification");
        assertEquals(255, red(moved, 130, 30));
        assertNotEquals(255, red(moved, 100, 50));
    }
}
