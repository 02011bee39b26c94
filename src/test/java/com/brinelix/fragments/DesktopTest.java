package com.brinelix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.brinelix.KeyboardCaptureHack;
import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.SpecialInputController;
import com.brinelix.TestSupport;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.DesktopGrabber;
import com.brinelix.fcc.DesktopGrabberListener;
import com.brinelix.fcc.DesktopInput;
import com.brinelix.fcc.DesktopRenderer;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.DesktopSharingListener;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;

import input.KeyboardInputEvent;
import input.MouseInputEvent;

import j1.ScreenShareController;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The desktop page: the shared desktop, remote input while controlling, own screen share and consent to control. */
@RunWith(RobolectricTestRunner.class)
public class DesktopTest {
    SessionService service;
    SessionActivity activity;
    SessionDesktopFragment desktop;

    @After
    public void closeSessions() {
        TestSupport.closeSessions();
    }

    @Before
    public void loadEngine() {
        System.loadLibrary("fcc");
    }

    void open() {
        activity = Robolectric.buildActivity(SessionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the screen's bindService is no start
        TestSupport.settle(service);
        activity.drawerLayout.closeDrawer(activity.navigationFragment.drawerContainer, false);
        desktop = (SessionDesktopFragment) activity.currentFragment;
    }

    /** A conference joined as "Ada", as WelcomeActivity starts it. */
    void joinConference() {
        service = TestSupport.bindSessionService();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
                SessionService.class).putExtra("name", "Ada").putExtra("sessionId", 4711));
        TestSupport.settle(service);
        open();
    }

    /** A session whose desktop the engine renders: joined as the Remote Manager's connect joins a service. */
    void joinSharedDesktop() {
        service = TestSupport.bindSessionService();
        service.createSession(true);
        final Session session = service.session;
        service.executor.submit(() -> session.joinRemoteService(new ConnectToRemoteInformation("{r}", "", "",
                "Office PC", "Windows 10", 77, false, "{u}", "", "Ada", true)));
        TestSupport.settle(service);
        open();
    }

    /** Runs another device's call on a thread of its own, as the engine's messages reach an app off its main thread,
     *  then runs what the app posted. */
    static void fromAnotherThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        idle(0);
    }

    String desktopText() {
        return ((android.widget.TextView) desktop.getView().findViewById(R.id.desktop_no_sharing)).getText().toString();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(int action, float x, float y, long time) {
        desktop.photoView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** A finger tap (or two) at a fraction of the shown desktop. */
    void tap(float fx, float fy, int taps) {
        RectF shown = desktop.photoViewImplementation.getDisplayRect();
        float x = shown.left + fx * shown.width(), y = shown.top + fy * shown.height();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++, t += 100) {
            touch(MotionEvent.ACTION_DOWN, x, y, t);
            touch(MotionEvent.ACTION_UP, x, y, t + 50);
        }
        idle(1000);
    }

    int[] cursor() {
        int[] xy = new int[2];
        desktop.rendererInputHandler.input.getRemoteCursorPosition(xy);
        return xy;
    }

    void key(View target, int keyCode) {
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    int backgroundPixel() {
        return desktop.bitmap.getPixel(desktop.bitmap.getWidth() - 1, desktop.bitmap.getHeight() - 1);
    }

    void controlDesktop() {
        Session session = service.session;
        session.setController(session.getMyClient().getId(), -1);
        idle(0);
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    void answer(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void sharedDesktopShowsInThePhotoViewAndDoubleTapZooms() {
        joinSharedDesktop();

        BitmapDrawable shown = (BitmapDrawable) desktop.photoView.getDrawable();
        assertEquals(1280, shown.getBitmap().getWidth());
        int height = shown.getBitmap().getHeight();
        assertTrue(height >= 400 && height <= 520);
        assertEquals(View.GONE, desktop.getView().findViewById(R.id.desktop_no_sharing).getVisibility());
        assertEquals(View.GONE, desktop.getView().findViewById(R.id.desktop_loading).getVisibility());
        assertEquals(View.GONE, desktop.keyboardButton.getVisibility()); // only viewing

        tap(0.5f, 0.5f, 2);
        assertTrue(desktop.photoView.getScale() > 1.1f);
        // while only viewing, taps are not sent: the remote cursor stays in the middle
        assertEquals(640, cursor()[0]);
    }

    @Test
    public void whileControllingTapsClickAndTypedKeysReachTheRemoteDesktop() {
        joinSharedDesktop();
        controlDesktop();
        assertTrue(desktop.controlling);
        assertEquals(View.VISIBLE, desktop.keyboardButton.getVisibility());

        tap(0.25f, 0.5f, 1);
        int[] xy = cursor();
        assertEquals(320, xy[0], 1);
        assertEquals(desktop.bitmap.getHeight() / 2, xy[1], 1);
        tap(0.25f, 0.5f, 2);
        assertEquals(1f, desktop.photoView.getScale(), 0.01f); // the double tap is the remote's, no zoom

        int before = backgroundPixel();
        key(desktop.getView().findViewById(R.id.keyboardHack), KeyEvent.KEYCODE_A);
        assertNotEquals(before, backgroundPixel()); // the engine drew the key it got
    }

    @Test
    public void keyboardButtonShowsTheKeyboardsAndBackHidesThem() {
        joinSharedDesktop();
        controlDesktop();
        SpecialInputController keys = desktop.inputController;

        desktop.keyboardButton.performClick();
        assertTrue(keys.isMinorKeyboardShown());
        assertEquals(View.GONE, desktop.keyboardButton.getVisibility());
        assertTrue(shadowOf(activity.getSystemService(android.view.inputmethod.InputMethodManager.class))
                .isSoftInputVisible());

        keys.onKey(SpecialInputController.CODE_MAJOR_KEYBOARD, null); // the bar's "F1…" key
        assertTrue(keys.isMajorKeyboardShown());
        activity.onBackPressed();
        assertFalse(keys.isMajorKeyboardShown());
        assertTrue(keys.isMinorKeyboardShown());
        assertNull(dialog()); // Back went to the keyboards, not to leaving

        // Back while the soft keyboard is up hides it and the bar; the button comes back
        KeyboardCaptureHack hack = (KeyboardCaptureHack) desktop.getView().findViewById(R.id.keyboardHack);
        hack.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(keys.isMinorKeyboardShown());
        assertEquals(View.VISIBLE, desktop.keyboardButton.getVisibility());
    }

    /** Another device on my session number whose desktop sharing tells what the engine hands it: the renderer (null
     *  when a share ends), each frame of it (buffer, width, height) and the grabber. */
    Session otherDevice(List<Object> renderers, List<Object[]> frames, AtomicReference<DesktopGrabber> grabber) {
        DesktopSharing sharing = new DesktopSharing();
        sharing.getListener().addListener(new DesktopSharingListener() {
            @Override
            public void onDesktopSharingRendererSet(DesktopRenderer renderer) {
                renderers.add(String.valueOf(renderer));
                if (renderer != null) {
                    renderer.getListener().addListener((sender, buffer, width, height) ->
                            frames.add(new Object[] {buffer, width, height}));
                }
            }

            @Override
            public void onDesktopSharingInputSet(DesktopInput input) {
            }

            @Override
            public void onDesktopGrabberSet(DesktopGrabber set) {
                grabber.set(set);
            }
        });
        return TestSupport.joinAsAnotherDevice(4711, "Bob", other -> other.setDesktopSharing(sharing));
    }

    /** What the screen capture's reader hands over: one plane of RGBA rows, stride bytes apart. */
    static Image screenImage(int width, int height, int stride, ByteBuffer pixels) {
        Image.Plane plane = new Image.Plane() {
            @Override
            public int getRowStride() {
                return stride;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return pixels;
            }
        };
        return new Image() {
            @Override
            public int getFormat() {
                return PixelFormat.RGBA_8888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                return new Plane[] {plane};
            }

            @Override
            public void close() {
            }
        };
    }

    /** The system's consent to capture the screen, with a projection for a capture that really starts. */
    void consent(ShadowActivity screen) {
        ShadowActivity.IntentForResult consent = screen.getNextStartedActivityForResult();
        assertEquals(ScreenShareController.REQUEST_CODE, consent.requestCode);
        Binder projection = new Binder();
        projection.attachInterface(new IMediaProjection.Default(), IMediaProjection.Stub.DESCRIPTOR);
        screen.receiveResult(consent.intent, Activity.RESULT_OK,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection));
        idle(0);
    }

    /** Puts a screen with one marked pixel into the running capture, as its reader would, and waits for the engine to
     *  hand it to the other device: the frame it got. */
    Object[] capturedAtTheOther(List<Object[]> frames) throws InterruptedException {
        ScreenShareController capture = service.getScreenControl();
        int stride = capture.width * 4 + 16;
        ByteBuffer pixels = ByteBuffer.allocateDirect(stride * capture.height);
        pixels.put(3 * stride + 4 * 2, (byte) 0xAB);
        frames.clear();
        synchronized (capture) {
            capture.image = screenImage(capture.width, capture.height, stride, pixels);
            capture.imageAvailable = true;
        }
        for (int i = 0; i < 100 && frames.isEmpty(); i++) {
            Thread.sleep(20);
        }
        return frames.get(0);
    }

    /** Another device joined to my number and made moderator from its row, as the participants page does. */
    Session moderator(Session other) {
        service.session.setPermission(other.getMyClient().getId(), 1);
        idle(0);
        return other;
    }

    static boolean anyone(Session session, Predicate<SessionClient> test) {
        return session.getClients().stream().anyMatch(test);
    }

    @Test
    public void shareMyScreenAsksConsentAndTheEnginesRequestStartsTheCapture() throws Exception {
        joinConference();
        List<Object> bobsRenderers = new CopyOnWriteArrayList<>();
        List<Object[]> bobSees = new CopyOnWriteArrayList<>();
        otherDevice(bobsRenderers, bobSees, new AtomicReference<>());
        ShadowActivity screen = shadowOf(activity);
        screen.clickMenuItem(R.id.action_share_screen);
        consent(screen);

        // I am presenter; the engine asks this device to share, and as the user already chose to, no dialog
        assertTrue(service.session.getMyClient().isSharingDesktop());
        assertNotNull(activity.desktopGrabber);
        assertNull(dialog());
        assertFalse(desktop.shareRequested);
        assertEquals(activity.getString(R.string.session_info_sreensharing_start), ShadowToast.getTextOfLatestToast());
        ScreenShareController capture = service.getScreenControl();
        assertTrue(capture.capturing && capture.active);

        // the engine takes the captured screen: Bob's renderer shows it, row by row without the stride's padding
        Object[] frame = capturedAtTheOther(bobSees);
        assertEquals(Arrays.asList(capture.width, capture.height), Arrays.asList(frame[1], frame[2]));
        assertEquals((byte) 0xAB, ((ByteBuffer) frame[0]).get(4 * (3 * capture.width + 2)));

        // stopped from the desktop menu: no presenter any more, Bob's share ends, the engine's answer ends the capture
        screen.clickMenuItem(R.id.action_share_screen);
        idle(0);
        assertFalse(service.session.getMyClient().isSharingDesktop());
        assertEquals("null", bobsRenderers.get(bobsRenderers.size() - 1));
        assertFalse(capture.capturing || capture.active);
        assertEquals(activity.getString(R.string.session_info_sreensharing_stop), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.waitingForShareResponse);
        assertEquals(-2, activity.shareRequestId);
    }

    @Test
    public void aScreenSharedByAnotherDeviceShowsAndWhileIControlItMyInputReachesIt() {
        joinConference();
        AtomicReference<DesktopGrabber> bobsGrabber = new AtomicReference<>();
        Session bob = otherDevice(new ArrayList<>(), new ArrayList<>(), bobsGrabber);
        Session mine = service.session;
        mine.setPresentator(bob.getMyClient().getId()); // as the moderator's participants page makes him presenter
        List<Object> bobGets = new CopyOnWriteArrayList<>();
        bobsGrabber.get().setGrabberListener(new DesktopGrabberListener() {
            @Override
            public void onMouseInput(MouseInputEvent event) {
                bobGets.add(event);
            }

            @Override
            public void onKeyboardInput(KeyboardInputEvent event) {
                bobGets.add(event);
            }
        });

        // Bob's capture hands his screen to his grabber: its white pixel shows on my desktop page
        ByteBuffer screen = ByteBuffer.allocateDirect(200 * 100 * 4);
        screen.putInt(4 * (50 * 200 + 100), 0xFFFFFFFF);
        bobsGrabber.get().setScreenImageData(screen, 200 * 100 * 4, 200 * 4, 200, 100);
        idle(0);
        assertEquals(View.GONE, desktop.getView().findViewById(R.id.desktop_no_sharing).getVisibility());
        assertEquals(200, desktop.bitmap.getWidth());
        assertEquals(Color.WHITE, desktop.bitmap.getPixel(100, 50));
        assertNotEquals(Color.WHITE, desktop.bitmap.getPixel(99, 50));

        // given control of Bob's screen, my tap clicks there and my key is typed there
        mine.setController(mine.getMyClient().getId(), bob.getMyClient().getId());
        idle(0);
        tap(0.25f, 0.5f, 1);
        assertTrue(bobGets.stream().anyMatch(e -> e instanceof MouseInputEvent && ((MouseInputEvent) e).left
                && ((MouseInputEvent) e).x == 50 && ((MouseInputEvent) e).y == 50));
        key(desktop.getView().findViewById(R.id.keyboardHack), KeyEvent.KEYCODE_A);
        assertTrue(bobGets.stream().anyMatch(e -> e instanceof KeyboardInputEvent
                && ((KeyboardInputEvent) e).virtualKeyCode == 'a' && ((KeyboardInputEvent) e).down));
    }

    @Test
    public void anotherModeratorsShareAndControlRequestsAskFirstAndTheAnswerIsApplied() throws Exception {
        joinConference();
        List<Object[]> bobSees = new CopyOnWriteArrayList<>();
        Session bob = moderator(otherDevice(new ArrayList<>(), bobSees, new AtomicReference<>()));
        Session carol = TestSupport.joinAsAnotherDevice(4711, "Carol", other -> { });
        Session mine = service.session;
        int me = mine.getMyClient().getId(), carolsId = carol.getMyClient().getId();
        ShadowActivity screen = shadowOf(activity);

        // Bob makes me presenter: I am asked, and my Reject leaves the session with no presenter
        bob.setPresentator(me);
        idle(0);
        assertEquals(activity.getString(R.string.screensharing_invitation_message, 4711),
                shadowOf(dialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.waitingForShareResponse);
        for (Session table : Arrays.asList(mine, bob, carol)) {
            assertFalse(anyone(table, c -> c.isSharingDesktop()));
        }

        // asked again, Yes and consent: the capture starts and my screen reaches Bob
        bob.setPresentator(me);
        idle(0);
        answer(AlertDialog.BUTTON_POSITIVE);
        consent(screen);
        assertTrue(service.getScreenControl().capturing && mine.getMyClient().isSharingDesktop());
        assertEquals(activity.getString(R.string.session_info_sreensharing_start), ShadowToast.getTextOfLatestToast());
        assertEquals((byte) 0xAB, ((ByteBuffer) capturedAtTheOther(bobSees)[0])
                .get(4 * (3 * service.getScreenControl().width + 2)));

        // Bob gives Carol control of my screen: I am asked, and my Reject leaves her controlling nothing
        bob.setController(carolsId, me);
        idle(0);
        assertEquals(activity.getString(R.string.screen_control_invitation_message, 4711),
                shadowOf(dialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.waitingForControlResponse);
        assertEquals(-2, service.pendingControlClientId);
        assertFalse(service.getScreenControlState().active);
        for (Session table : Arrays.asList(mine, bob, carol)) {
            assertFalse(anyone(table, c -> c.isControlling() || c.isControlled()));
        }

        // asked again while the participants page is shown, Yes: she controls my screen until Bob takes it away
        TestSupport.showPage(activity, 1L);
        bob.setController(carolsId, me);
        idle(0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(service.getScreenControlState().active);
        assertTrue(carol.getMyClient().isControlling());
        assertEquals(activity.getString(R.string.screen_control_active_message), ShadowToast.getTextOfLatestToast());
        TestSupport.showPage(activity, 3L); // back on the desktop page, its text and menu follow the state
        assertEquals(activity.getString(R.string.screen_control_active_message), desktopText());
        assertTrue(desktop.controlMenuItem.isVisible());
        TestSupport.showPage(activity, 1L);
        fromAnotherThread(() -> bob.setController(-1, me));
        assertFalse(service.getScreenControlState().active);
        assertEquals(activity.getString(R.string.screen_control_stop_message), ShadowToast.getTextOfLatestToast());
        TestSupport.showPage(activity, 3L);
        assertEquals(activity.getString(R.string.session_info_sreensharing_start), desktopText());
        assertFalse(desktop.controlMenuItem.isVisible());

        // given control again, "stop being controlled" from my menu takes it from Carol
        bob.setController(carolsId, me);
        idle(0);
        answer(AlertDialog.BUTTON_POSITIVE);
        screen.clickMenuItem(R.id.action_control_screen);
        idle(0);
        assertFalse(service.getScreenControlState().active || carol.getMyClient().isControlling());
        assertEquals(activity.getString(R.string.screen_control_stop_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyAModeratorSharesAndARefusedConsentSharesNothing() {
        joinConference();
        ShadowActivity screen = shadowOf(activity);
        screen.clickMenuItem(R.id.action_share_screen);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle(0);
        assertFalse(service.session.getMyClient().isSharingDesktop());
        assertFalse(service.getScreenControl().hasPermission());

        // a moderator makes me presenter and I agree, but the consent brings no projection: the capture can't start,
        // so the request is declined and no one presents
        Session bob = moderator(TestSupport.joinAsAnotherDevice(4711, "Bob", other -> { }));
        Session session = service.session;
        bob.setPresentator(session.getMyClient().getId());
        idle(0);
        answer(AlertDialog.BUTTON_POSITIVE);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertFalse(service.getScreenControl().capturing || activity.waitingForShareResponse);
        assertFalse(anyone(bob, c -> c.isSharingDesktop()));

        session.setPermission(session.getMyClient().getId(), 2);
        screen.clickMenuItem(R.id.action_share_screen);
        assertNull(screen.getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.alert_screensharing_master_only), ShadowToast.getTextOfLatestToast());
    }
}
