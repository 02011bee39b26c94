package com.brinelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.camera.CameraHandler;
import app.clientlist.ClientListAdapter;
import app.video.ui.VideoDecodersHolder;

import com.brinelix.EnabledModules;
import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.TestSupport;
import com.brinelix.fcc.Audio;
import com.brinelix.fcc.AudioListener;
import com.brinelix.fcc.Chat;
import com.brinelix.fcc.ChatMessage;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionConnectionState;
import com.brinelix.fcc.SessionListener;
import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoEncoder;
import com.brinelix.fcc.VideoListener;
import com.brinelix.fragments.NavigationDrawerFragment;
import com.brinelix.fragments.SessionChatFragment;
import com.brinelix.fragments.SessionDesktopFragment;
import com.brinelix.fragments.SessionParticipantFragment;
import com.brinelix.video.VideoOutputView;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;

/** The session screen's jobs, on a session joined through SessionService with the engine stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {
    SessionService service;
    SessionActivity activity;
    ActivityController<SessionActivity> screen;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeSessions() {
        TestSupport.closeSessions();
    }

    @Before
    public void loadEngine() {
        System.loadLibrary("fcc");
    }

    /** Joins session 4711 as "Ada" the way WelcomeActivity starts the service, then opens the session screen. */
    void joinAndOpen() {
        service = TestSupport.bindSessionService();
        app().startService(new Intent(app(), SessionService.class).putExtra("name", "Ada").putExtra("sessionId", 4711));
        TestSupport.settle(service);
        screen = Robolectric.buildActivity(SessionActivity.class, new Intent(app(), SessionActivity.class)).setup();
        activity = screen.get();
        shadowOf(app()).clearStartedServices(); // the screen's bindService is no start
        TestSupport.settle(service);
    }

    void fire(Consumer<SessionListener> event) {
        for (SessionListener listener : service.session.getListener().getListeners()) {
            event.accept(listener);
        }
        idle();
    }

    /** As the engine reports a connection change: from its own thread. */
    void fireOnEngineThread(Consumer<SessionListener> event) throws Exception {
        Session session = service.session;
        service.executor.submit(() -> {
            for (SessionListener listener : session.getListener().getListeners()) {
                event.accept(listener);
            }
        }).get();
        idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static SessionClient client(int id, String name, int permission, int communication) {
        return new SessionClient(id, name, permission, false, false, false, false, false, true, true, communication);
    }

    @Test
    public void joiningOpensTheSessionScreenWithDrawerAndNumber() {
        joinAndOpen();

        NavigationDrawerFragment drawer = activity.navigationFragment;
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), drawer.navigationAdapter.itemIds);
        assertTrue(activity.currentFragment instanceof SessionDesktopFragment);
        assertTrue(activity.currentFragment.isResumed());
        assertNotNull(activity.currentFragment.binder);
        assertTrue(activity.drawerLayout.isDrawerOpen(drawer.drawerContainer));
        assertEquals(4711, drawer.sessionId);
        assertEquals("4711", ((TextView) activity.findViewById(R.id.navigation_session_id)).getText().toString());
        assertTrue(service.listeners.getListeners().contains(activity));
    }

    /** Opens the settings of the participant with that id from its row of the list. */
    static AlertDialog settingsOf(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                list.performItemClick(null, i, id);
                return latestDialog();
            }
        }
        throw new AssertionError("no row for client " + id);
    }

    static SessionClient listed(ClientListAdapter adapter, int id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == id) {
                return (SessionClient) adapter.getItem(i);
            }
        }
        return null;
    }

    static void press(AlertDialog dialog, int id) {
        View control = dialog.findViewById(id);
        assertTrue(control.isEnabled());
        control.performClick();
        idle();
    }

    @Test
    public void anotherDeviceOnMyNumberIsListedAndItsRowChangesItForBoth() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("use_telephone", true).apply();
        joinAndOpen();
        TestSupport.showPage(activity, 1L);
        SessionParticipantFragment page = (SessionParticipantFragment) activity.currentFragment;
        ListView list = (ListView) page.getView().findViewById(R.id.session_participants);
        ClientListAdapter adapter = page.participantAdapter;
        Session bob = TestSupport.joinAsAnotherDevice(4711, "Bob", other -> { });
        int id = bob.getMyClient().getId();
        assertEquals(2, adapter.getCount());
        assertEquals("Bob", ((TextView) adapter.getView(1, null, list).findViewById(R.id.comment)).getText().toString());

        // my own row: I am the moderator, but neither my permission nor a disconnect is offered
        AlertDialog settings = settingsOf(list, service.session.getMyClient().getId());
        assertFalse(settings.findViewById(R.id.participants_setting_moderator).isEnabled());
        assertEquals(View.GONE, settings.findViewById(R.id.participants_setting_disconnect).getVisibility());
        assertFalse(settings.findViewById(R.id.participants_setting_controlling).isEnabled()); // not controllable
        settings.cancel();

        // Bob's row: each change shows in my list and in Bob's own table
        settings = settingsOf(list, id);
        ((EditText) settings.findViewById(R.id.participants_setting_name)).setText("Rob");
        click(settings, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Rob", listed(adapter, id).getName());
        assertEquals("Rob", bob.getMyClient().getName());

        settings = settingsOf(list, id);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.participants_setting_mute_container).getVisibility());
        for (int control : new int[] {R.id.participants_setting_passive, R.id.participants_setting_mute,
                R.id.participants_setting_park, R.id.participants_setting_controlling, R.id.participants_setting_sharing}) {
            press(settings, control);
        }
        for (SessionClient seen : new SessionClient[] {listed(adapter, id), bob.getMyClient()}) {
            assertTrue(seen.isPassive() && seen.isMuted() && seen.isParked());
            assertTrue(seen.isControlling() && seen.isSharingDesktop());
        }

        // Bob renames himself as my screen goes to the background; back, the page lists him anew
        Thread rename = new Thread(() -> bob.setName(id, "Bo"));
        rename.start();
        rename.join();
        screen.pause();
        idle();
        screen.resume();
        assertEquals("Bo", listed(adapter, id).getName());

        press(settings, R.id.participants_setting_disconnect);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, adapter.getCount());
        assertNull(bob.getMyClient()); // its own session was closed

        // Carol leaves while her settings are open, then my own client changes
        Session carol = TestSupport.joinAsAnotherDevice(4711, "Carol", other -> { });
        settingsOf(list, carol.getMyClient().getId());
        carol.close();
        fire(l -> l.onSessionClientUpdated(service.session.getMyClient()));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void chatShowsHistorySendsAsMineAndFollowsTheChatRight() {
        joinAndOpen();
        Chat bobs = new Chat();
        TestSupport.joinAsAnotherDevice(4711, "Bob", other -> other.setChat(bobs));
        service.chat.send("hello");
        TestSupport.showPage(activity, 2L);
        SessionChatFragment chat = (SessionChatFragment) activity.currentFragment;
        assertEquals(1, chat.messageAdapter.getCount());
        assertEquals("hello", chat.messageAdapter.getItem(0).getMessage());

        EditText input = (EditText) chat.getView().findViewById(R.id.editText1);
        assertTrue(input.isEnabled());
        input.setText("second");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals(2, chat.messageAdapter.getCount());
        ChatMessage sent = chat.messageAdapter.getItem(1);
        assertEquals("second", sent.getMessage());
        assertTrue(sent.isMyself());
        assertEquals("", input.getText().toString());

        // my messages reach Bob as mine, his reach me as his
        assertEquals(Arrays.asList("hello", "second"), bobs.getMessages().stream().map(ChatMessage::getMessage).toList());
        assertFalse(bobs.getMessages().get(1).isMyself());
        bobs.send("hi Ada");
        idle();
        ChatMessage his = chat.messageAdapter.getItem(2);
        assertEquals("Bob: hi Ada", his.getSender() + ": " + his.getMessage());
        assertFalse(his.isMyself());

        // the engine withdraws, then restores my chat right
        fire(l -> l.onSessionClientUpdated(client(1, "Ada", 3, 0)));
        assertFalse(input.isEnabled());
        fire(l -> l.onSessionClientUpdated(client(1, "Ada", 3, 4)));
        assertTrue(input.isEnabled());
    }

    /** A device with a front and a back camera, in a session without HD audio/video. */
    static void camerasWithoutHdAudioVideo() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("use_msav", false).apply();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
    }

    /** The microphone as the recorder reads it: size bytes of silence every 5 ms, counted in reads. */
    static void microphone(AtomicInteger reads) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                reads.incrementAndGet();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void cameraAndMicrophoneStartStopAndSwitch() throws Exception {
        camerasWithoutHdAudioVideo();
        joinAndOpen();
        View camera = activity.findViewById(R.id.communication_camera);
        View mic = activity.findViewById(R.id.communication_audio);
        ViewGroup preview = (ViewGroup) activity.findViewById(R.id.communication_preview);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(Arrays.asList(1L, 2L, 3L), activity.navigationFragment.navigationAdapter.itemIds);

        // the camera asks for its permission first
        camera.performClick();
        assertEquals(SessionActivity.REQUEST_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, preview.getChildCount());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(SessionActivity.REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraHandler.STATE_SEND, activity.cameraHandler.state);
        assertTrue(service.video.isPreviewEnabled() && service.video.isSendEnabled());
        assertEquals(1, preview.getChildCount());
        assertTrue(camera.isActivated());

        activity.findViewById(R.id.communication_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(CameraHandler.STATE_SEND, activity.cameraHandler.state);
        assertTrue(activity.streamToggle.enabled);
        assertEquals(1, preview.getChildCount());

        camera.performClick();
        assertEquals(CameraHandler.STATE_IDLE, activity.cameraHandler.state);
        assertFalse(service.video.isPreviewEnabled() || service.video.isSendEnabled());
        assertEquals(0, preview.getChildCount());
        ShadowCamera.clearCameraInfo(); // no camera opens: it stays off
        camera.performClick();
        assertFalse(activity.cameraHandler.state != CameraHandler.STATE_IDLE || camera.isActivated());
        assertEquals(0, preview.getChildCount());

        // microphone → Audio
        AtomicInteger reads = new AtomicInteger();
        microphone(reads);
        mic.performClick();
        assertTrue(service.audioSender.isRunning() && mic.isActivated());
        await(() -> reads.get() >= 2);
        mic.performClick();
        assertFalse(service.audioSender.isRunning() || mic.isActivated());
    }

    @Test
    public void myCameraAndMicrophoneReachTheOtherDeviceAndItsReachMe() throws Exception {
        camerasWithoutHdAudioVideo();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        joinAndOpen();
        Video bobsVideo = new Video();
        Audio bobsAudio = new Audio();
        List<Bitmap> bobSees = new CopyOnWriteArrayList<>();
        List<Audio.SamplesNotificationArgument> bobHears = new CopyOnWriteArrayList<>();
        bobsVideo.getListener().addListener(new VideoListener() {
            @Override
            public void onVideoClientStartsStreaming(Video.ClientStartsStreamingArgument started) {
                started.getDecoder().getListener().addListener((client, frame) -> bobSees.add(frame));
            }

            @Override
            public void onVideoClientStopsStreaming(int client) {
            }
        });
        bobsAudio.getListener().addListener(new AudioListener() {
            @Override
            public void onAudioOpusEnabled(boolean enabled) {
            }

            @Override
            public void onAudioSamplesNotification(Audio.SamplesNotificationArgument samples) {
                bobHears.add(samples);
            }
        });
        int bob = TestSupport.joinAsAnotherDevice(4711, "Bob", other -> {
            other.setVideo(bobsVideo);
            other.setAudio(bobsAudio);
        }).getMyClient().getId();

        // a grey camera frame (YV12: luma, then neutral chroma) of mine shows at Bob as a grey bitmap
        byte[] grey = new byte[320 * 240 * 3 / 2];
        Arrays.fill(grey, 0, 320 * 240, (byte) 126);
        Arrays.fill(grey, 320 * 240, grey.length, (byte) 128);
        activity.findViewById(R.id.communication_camera).performClick();
        shadowOf(activity.cameraHandler.camera).invokePreviewCallback(grey);
        assertEquals(1, bobSees.size());
        Bitmap seen = bobSees.get(0);
        assertEquals(320, seen.getWidth());
        assertEquals(0xFF808080, seen.getPixel(160, 120));

        // what my microphone records reaches Bob, from me
        microphone(new AtomicInteger());
        activity.findViewById(R.id.communication_audio).performClick();
        await(() -> !bobHears.isEmpty());
        activity.findViewById(R.id.communication_audio).performClick();
        assertEquals(service.session.getMyClient().getId(), bobHears.get(0).getClientId());
        assertEquals(640, bobHears.get(0).getSize());

        // Bob's camera shows in my video view until it stops, his voice plays on my speaker
        VideoEncoder bobsCamera = new VideoEncoder();
        bobsCamera.initialise(bobsVideo, 320, 240, 0, false);
        bobsCamera.encodeAndSendFrame(grey);
        idle();
        VideoOutputView view = (VideoOutputView) activity.videoHolder.views.get(bob).findViewById(R.id.video_output);
        assertEquals(0xFF808080, view.currentFrame.getPixel(10, 10));
        bobsCamera.stop();
        idle();
        assertNull(activity.videoHolder.views.get(bob));

        ArrayList<byte[]> played = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(sink);
        try {
            bobsAudio.encodeAndSend(ByteBuffer.allocateDirect(640), 320);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(sink);
        }
        assertEquals(1, played.size());
        assertEquals(640, played.get(0).length);
        AudioTrack speaker = service.audioBridge.track;
        service.closeSession(); // leaving releases my speaker's track
        TestSupport.settle(service);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, speaker.getState());
    }

    @Test
    public void backAsksToLeaveThenTheClosedSessionEndsTheScreen() {
        joinAndOpen();
        activity.onBackPressed(); // first Back closes the drawer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.drawerLayout.computeScroll(); // the frame that ends the closing animation
        idle();
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationFragment.drawerContainer));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog leave = latestDialog();
        assertEquals(app().getString(R.string.session_disconnect_title), shadowOf(leave).getTitle().toString());
        click(leave, AlertDialog.BUTTON_POSITIVE);
        TestSupport.settle(service);

        assertNull(service.session);
        assertNull(activity.videoHolder); // media released while the session closed
        AlertDialog closed = latestDialog();
        assertEquals(app().getString(R.string.session_closed_message), shadowOf(closed).getMessage().toString());
        assertFalse(activity.isFinishing());
        click(closed, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reconnectReattachesVideoAndALostConnectionEndsTheScreen() throws Exception {
        joinAndOpen();
        VideoDecodersHolder before = activity.videoHolder;
        fireOnEngineThread(l -> l.onSessionConnectionStateChanged(Session.CONNECTION_RECONNECTED));
        assertNotNull(activity.videoHolder);
        assertNotSame(before, activity.videoHolder);
        assertTrue(before.stopping);

        fireOnEngineThread(l -> l.onSessionConnectionStateChanged(SessionConnectionState.Uninit));
        TestSupport.settle(service);
        assertNull(service.session);
        AlertDialog closed = latestDialog();
        assertEquals(app().getString(R.string.session_closed_title), shadowOf(closed).getTitle().toString());
        closed.cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moduleRightsHideAndShowDrawerPagesAndThePanel() {
        joinAndOpen();
        fire(l -> l.onSessionModulePermissionUpdated(new EnabledModules(false, false, false, false, false, false, true)));
        assertEquals(Arrays.asList(1L), activity.navigationFragment.navigationAdapter.itemIds);
        assertTrue(activity.currentFragment instanceof SessionParticipantFragment); // left the vanished desktop page
        assertEquals(View.GONE, activity.findViewById(R.id.communication).getVisibility());

        fire(l -> l.onSessionModulePermissionUpdated(new EnabledModules(true, true, false, false, false, true, true)));
        assertEquals(Arrays.asList(1L, 2L, 3L), activity.navigationFragment.navigationAdapter.itemIds);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.communication_audio).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.communication_camera).getVisibility());
    }

    @Test
    public void aSessionThatEndedBeforeTheBindShowsSessionClosed() {
        service = TestSupport.bindSessionService();
        activity = Robolectric.buildActivity(SessionActivity.class, new Intent(app(), SessionActivity.class)).setup().get();
        idle();
        assertEquals(app().getString(R.string.session_closed_message),
                shadowOf(latestDialog()).getMessage().toString());
        assertNull(activity.currentFragment);
    }
}
