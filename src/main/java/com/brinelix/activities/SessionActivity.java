package com.brinelix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.CameraHandler;
import app.ui.DrawerRefreshTask;
import app.ui.NavigationDrawerToggle;
import app.ui.SessionFragment;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.InvitationDialogRunnable;
import app.ui.callbacks.ScreenSharingToaster;
import app.ui.callbacks.SessionTaskRunnable;
import app.ui.callbacks.StateRunnable;
import app.ui.callbacks.ToggleControlListener;
import app.ui.callbacks.UiTaskDispatcher;
import app.video.ui.VideoDecodersHolder;

import b1.SessionBinder;
import b1.SessionEventListener;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.HackyDrawerLayout;
import com.brinelix.LoginResult;
import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.fcc.DesktopGrabber;
import com.brinelix.fcc.DesktopInput;
import com.brinelix.fcc.DesktopRenderer;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.DesktopSharingListener;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.brinelix.fcc.Video;
import com.brinelix.fragments.MediaServerFragment;
import com.brinelix.fragments.NavigationDrawerFragment;
import com.brinelix.fragments.SessionChatFragment;
import com.brinelix.fragments.SessionDesktopFragment;
import com.brinelix.fragments.SessionLoadingFragment;
import com.brinelix.fragments.SessionParticipantFragment;

import j1.ScreenShareController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import media.StreamToggle;

/**
 * The session screen: a drawer with the pages (participants, chat, desktop, HD audio/video) and the camera/audio
 * panel; it binds SessionService and answers the session's share and control requests.
 */
@SuppressWarnings("deprecation")
public class SessionActivity extends BaseActivity implements ServiceConnection, SessionEventListener, SessionListener,
        DesktopSharingListener, ScreenShareController.ScreenShareListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener {

    public static final int REQUEST_CAMERA = 71;
    public static final int REQUEST_AUDIO = 72;
    public static final String LOADING_TAG = "loading";

    public SessionBinder sessionBinder;
    public SessionFragment currentFragment;
    public final HashMap<Long, SessionFragment> pages = new HashMap<>();

    public boolean waitingForShareResponse;
    public int shareRequestId = -2;
    public boolean waitingForControlResponse;
    public int controlRequestId = -2;

    public DesktopGrabber desktopGrabber;
    public VideoDecodersHolder videoHolder;
    public CameraHandler cameraHandler;
    public StreamToggle streamToggle;

    public HackyDrawerLayout drawerLayout;
    public NavigationDrawerFragment navigationFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);

        drawerLayout = findViewById(R.id.drawer_layout);
        View drawerContainer = findViewById(R.id.navigation_drawer);
        NavigationDrawerFragment f = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_drawer_fragment);
        navigationFragment = f;

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        f.drawerLayout = drawerLayout;
        f.drawerContainer = drawerContainer;
        f.drawerToggle = new NavigationDrawerToggle(f, this, drawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        if (!f.userLearnedDrawer && !f.fromSavedInstanceState) {
            drawerLayout.openDrawer(drawerContainer);
        }
        drawerLayout.post(new DrawerRefreshTask(f));
        drawerLayout.addDrawerListener(f.drawerToggle);

        findViewById(R.id.communication_camera).setOnClickListener(this);
        findViewById(R.id.communication_audio).setOnClickListener(this);
        findViewById(R.id.communication_switch_camera).setOnClickListener(new ToggleControlListener(this));

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SessionLoadingFragment(), LOADING_TAG).commit();
        } else {
            // pages the fragment manager restored
            for (long id = 1; id <= 4; id++) {
                SessionFragment page = (SessionFragment) getFragmentManager().findFragmentByTag("page" + id);
                if (page != null) {
                    pages.put(id, page);
                    if (!page.isDetached()) {
                        currentFragment = page;
                    }
                }
            }
        }

        bindService(new Intent(this, SessionService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        SessionService service = getSessionService();
        if (service != null) {
            service.listeners.removeListener(this);
            if (service.session != null) {
                service.session.getListener().removeListener(this);
            }
            if (service.desktopSharing != null) {
                service.desktopSharing.getListener().removeListener(this);
            }
            service.getScreenControl().listeners.removeListener(this);
        }
        stopCamera(true);
        releaseMedia();
        unbindService(this);
        sessionBinder = null;
        super.onDestroy();
    }

    public SessionService getSessionService() {
        SessionBinder binder = sessionBinder;
        return binder == null ? null : binder.service;
    }

    public static void exitSession(SessionActivity activity) {
        activity.finish();
    }

    // Service binding
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.i("SessionActivityLog", "onServiceConnected");
        sessionBinder = (SessionBinder) binder;
        SessionService service = sessionBinder.service;
        service.listeners.addListener(this);

        Session session = service.session;
        if (session == null) {
            // the session ended before this screen was bound
            runOnUiThread(new UiTaskDispatcher(this, new WeakReference<>(this)));
            return;
        }
        session.getListener().addListener(this);
        DesktopSharing sharing = service.desktopSharing;
        if (sharing != null) {
            sharing.getListener().addListener(this);
            DesktopGrabber grabber = sharing.getGrabber();
            if (grabber != null) {
                onDesktopGrabberSet(grabber);
            }
        }
        service.getScreenControl().listeners.addListener(this);
        if (service.pendingControlClientId != -2) {
            onControlRequest(service.pendingControlClientId);
        }

        NavigationDrawerFragment f = navigationFragment;
        f.sessionId = session.getSessionId();
        f.selectItem(f.initialId, false);
        applyEnabledModules(session.getEnabledModules());
        updateVideo(service.video);
        invalidateOptionsMenu();

        if (currentFragment != null) {
            currentFragment.initialise();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        sessionBinder = null;
    }

    // Drawer
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onNavigationDrawerItemSelected(long id, int position) {
        NavigationDrawerFragment f = navigationFragment;
        if (sessionBinder == null) {
            // shown once the service is bound
            f.initialId = id;
            f.selectionPending = true;
            return;
        }
        f.selectionPending = false;

        SessionFragment page = pages.get(id);
        if (page == null) {
            if (id == 1L) {
                page = new SessionParticipantFragment();
            } else if (id == 2L) {
                page = new SessionChatFragment();
            } else if (id == 4L) {
                page = new MediaServerFragment();
            } else {
                page = new SessionDesktopFragment();
            }
            pages.put(id, page);
        }
        if (page == currentFragment) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        android.app.Fragment loading = fm.findFragmentByTag(LOADING_TAG);
        if (loading != null) {
            transaction.remove(loading);
        }
        if (currentFragment != null) {
            transaction.detach(currentFragment);
        }
        if (page.isDetached()) {
            transaction.attach(page);
        } else if (!page.isAdded()) {
            transaction.add(R.id.container, page, "page" + id);
        }
        transaction.commit();
        currentFragment = page;
    }

    public void applyEnabledModules(EnabledModules modules) {
        Log.i("SessionActivityLog", "applyEnabledModules " + modules);
        if (modules == null) {
            return;
        }
        boolean video = modules.isVideo();
        boolean myVideo = modules.isMyVideo();
        boolean audio = modules.isAudio();
        showView(R.id.communication, video || myVideo || audio);
        showView(R.id.communication_video_list, video);
        showView(R.id.communication_camera, myVideo);
        showView(R.id.communication_switch_camera, myVideo);
        showView(R.id.communication_preview, myVideo);
        showView(R.id.communication_audio, audio);
        if (!audio) {
            stopAudio(false);
        }
        if (!myVideo) {
            stopCamera(false);
        }

        NavigationDrawerFragment f = navigationFragment;
        if (f.navigationAdapter == null) {
            return;
        }
        f.navigationAdapter.setEnabledModules(modules);
        ArrayList<Long> ids = f.navigationAdapter.itemIds;
        // leave a page whose module is gone
        if (currentFragment != null && !ids.contains(f.selectedId) && !ids.isEmpty()) {
            f.selectItem(ids.contains(f.initialId) ? f.initialId : ids.get(0), false);
        }
    }

    public final void showView(int viewId, boolean visible) {
        findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        View drawerContainer = navigationFragment.drawerContainer;
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(drawerContainer);
            return;
        }
        if (currentFragment instanceof SessionDesktopFragment
                && ((SessionDesktopFragment) currentFragment).handleBackPressed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.session_disconnect_title);
        builder.setMessage(R.string.session_disconnect_message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionService service = getSessionService();
                if (service != null) {
                    service.closeSession();
                } else {
                    exitSession(SessionActivity.this);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    // Camera, video and audio
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.communication_camera) {
            if (cameraHandler == null) {
                return;
            }
            if (cameraHandler.state != CameraHandler.STATE_IDLE) {
                stopCamera(false);
            } else if (hasPermission(Manifest.permission.CAMERA, REQUEST_CAMERA)) {
                startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, true);
            }
        } else if (view.getId() == R.id.communication_audio) {
            SessionService service = getSessionService();
            if (service == null || service.audioSender == null) {
                return;
            }
            if (service.audioSender.isRunning()) {
                stopAudio(false);
            } else if (hasPermission(Manifest.permission.RECORD_AUDIO, REQUEST_AUDIO)) {
                startAudio();
            }
        }
    }

    /** true if granted; otherwise asks for it and answers in onRequestPermissionsResult */
    public final boolean hasPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_CAMERA) {
            if (granted && cameraHandler != null) {
                startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, true);
            }
        } else if (requestCode == REQUEST_AUDIO) {
            if (granted) {
                startAudio();
            }
        } else {
            // MediaServerFragment asks through this activity
            SessionFragment page = pages.get(4L);
            if (page != null) {
                page.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void startCamera(int facing, boolean send) {
        CameraHandler handler = cameraHandler;
        if (handler.startPreview(this, facing) && handler.camera != null) {
            handler.video.setPreviewEnabled(true);
            if (send && handler.startSend()) {
                handler.video.setSendEnabled(true);
            }
        }
        refreshToggleUi();
    }

    public void stopCamera(boolean sessionEnding) {
        prepareToggle();
        CameraHandler handler = cameraHandler;
        if (handler == null) {
            return;
        }
        handler.stopCamera();
        if (!sessionEnding) {
            handler.video.setPreviewEnabled(false);
            handler.video.setSendEnabled(false);
            refreshToggleUi();
        }
    }

    public void startAudio() {
        SessionService service = getSessionService();
        if (service != null && service.audioSender != null) {
            service.audioSender.start();
        }
        refreshToggleUi();
    }

    public void stopAudio(boolean sessionEnding) {
        SessionService service = getSessionService();
        if (service != null && service.audioSender != null) {
            service.audioSender.stop();
        }
        if (!sessionEnding) {
            refreshToggleUi();
        }
    }

    /** takes the own camera's preview out of the panel before the camera stops */
    public void prepareToggle() {
        CameraHandler handler = cameraHandler;
        if (handler != null && handler.preview != null && handler.preview.getParent() != null) {
            ((ViewGroup) handler.preview.getParent()).removeView(handler.preview);
        }
    }

    /** puts the own camera's preview into the panel and updates the camera and microphone buttons */
    public void refreshToggleUi() {
        CameraHandler handler = cameraHandler;
        boolean cameraOn = handler != null && handler.state != CameraHandler.STATE_IDLE;
        if (cameraOn && handler.preview != null && handler.preview.getParent() == null) {
            ((ViewGroup) findViewById(R.id.communication_preview)).addView(handler.preview);
        }
        if (streamToggle != null) {
            streamToggle.state = handler.state;
            streamToggle.enabled = handler.video.lastCameraUsed() == Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        findViewById(R.id.communication_camera).setActivated(cameraOn);
        findViewById(R.id.communication_switch_camera).setEnabled(cameraOn);
        SessionService service = getSessionService();
        findViewById(R.id.communication_audio).setActivated(service != null && service.audioSender != null
                && service.audioSender.isRunning());
    }

    public void updateVideo(Video video) {
        stopCamera(true);
        releaseVideo();
        if (video == null) {
            return;
        }
        videoHolder = new VideoDecodersHolder(this, video);
        videoHolder.setVideoContainer((LinearLayout) findViewById(R.id.communication_videos),
                findViewById(R.id.communication_no_video));
        cameraHandler = new CameraHandler(this, video);
        streamToggle = new StreamToggle(cameraHandler);
        if (video.isPreviewEnabled()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(video.lastCameraUsed() == Camera.CameraInfo.CAMERA_FACING_BACK
                    ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT, video.isSendEnabled());
        }
        refreshToggleUi();
    }

    public void releaseMedia() {
        releaseVideo();
        desktopGrabber = null;
    }

    public final void releaseVideo() {
        VideoDecodersHolder holder = videoHolder;
        if (holder != null) {
            holder.stopping = true;
            holder.video.getListener().setListener(null);
            holder.setVideoContainer(null, null);
        }
        videoHolder = null;
        cameraHandler = null;
        streamToggle = null;
    }

    // Own screen share and remote control
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onShareRequest(int clientId) {
        if (waitingForShareResponse && shareRequestId == clientId) {
            return;
        }
        SessionService service = getSessionService();
        if (service == null || service.session == null) {
            return;
        }
        waitingForShareResponse = true;
        shareRequestId = clientId;
        runOnUiThread(new InvitationDialogRunnable(this, clientId, service.session, 0));
    }

    @Override
    public void onControlRequest(int clientId) {
        if (waitingForControlResponse && controlRequestId == clientId) {
            return;
        }
        SessionService service = getSessionService();
        if (service == null || service.session == null) {
            return;
        }
        waitingForControlResponse = true;
        controlRequestId = clientId;
        runOnUiThread(new InvitationDialogRunnable(this, clientId, service.session, 1));
    }

    public void answerScreenShare(int clientId, boolean accepted) {
        SessionService service = getSessionService();
        if (service == null || service.session == null) {
            return;
        }
        ScreenShareController screen = service.getScreenControl();
        if (accepted) {
            if (!screen.hasPermission()) {
                // continues in onActivityResult
                waitingForShareResponse = true;
                shareRequestId = clientId;
                screen.requestPermission(this);
                return;
            }
            screen.start();
            if (!screen.capturing) {
                answerScreenShare(clientId, false);
                return;
            }
            service.session.setAccessControlAccepted(clientId, false);
            runOnUiThread(new ScreenSharingToaster(this, 0));
        } else {
            service.session.setAccessControlRejected(clientId);
            waitingForShareResponse = false;
            shareRequestId = -2;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SessionService service = getSessionService();
        if (requestCode != ScreenShareController.REQUEST_CODE || service == null || service.session == null) {
            return;
        }
        ScreenShareController screen = service.getScreenControl();
        screen.onPermissionResult(resultCode, data);
        if (waitingForShareResponse) {
            answerScreenShare(shareRequestId, screen.hasPermission());
        } else if (screen.hasPermission()) {
            // the user asked to share from the desktop page
            SessionFragment desktop = pages.get(3L);
            if (desktop != null) {
                ((SessionDesktopFragment) desktop).shareRequested = true;
            }
            SessionClient myClient = service.session.getMyClient();
            if (myClient != null) {
                service.session.setPresentator(myClient.getId());
            }
        }
    }

    public void acceptControl(int clientId) {
        SessionService service = getSessionService();
        if (service == null) {
            return;
        }
        service.getScreenControlState().active = true;
        answerControlRequest(clientId, true);
        runOnUiThread(new UiTaskDispatcher(this, service));
        refreshDesktop();
    }

    public void answerControlRequest(int clientId, boolean accepted) {
        SessionService service = getSessionService();
        if (service != null) {
            service.respondToScreenControlRequest(accepted, clientId);
        }
        if (!accepted) {
            waitingForControlResponse = false;
            controlRequestId = -2;
        }
    }

    public void onScreenControlEnd() {
        SessionService service = getSessionService();
        if (service != null) {
            runOnUiThread(new UiTaskDispatcher(this, service));
        }
        refreshDesktop();
    }

    public final void refreshDesktop() {
        SessionFragment desktop = pages.get(3L);
        if (desktop != null && desktop.getView() != null) {
            ((SessionDesktopFragment) desktop).refreshUi();
        }
    }

    @Override
    public void onScreenShareChanged(int newState) {
        if (newState == 0) {
            runOnUiThread(new ScreenSharingToaster(this, 1));
        }
    }

    @Override
    public void onDesktopGrabberSet(DesktopGrabber grabber) {
        desktopGrabber = grabber;
        if (grabber != null) {
            grabber.setScreenImageProvider(this);
        }
    }

    @Override
    public void onDesktopSharingRendererSet(DesktopRenderer rendererInstance) {
    }

    @Override
    public void onDesktopSharingInputSet(DesktopInput inputInstance) {
    }

    // SessionService events
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onSessionStarted(Session session) {
    }

    @Override
    public void onSessionClosing(Session session) {
        runOnUiThread(new SessionTaskRunnable(new WeakReference<>(this)));
    }

    @Override
    public void onSessionClosed(Session session) {
        runOnUiThread(new UiTaskDispatcher(this, new WeakReference<>(this)));
    }

    @Override
    public void onRemoteManagerNotAllowed() {
    }

    @Override
    public void onSessionInfoLoadError(int reason, String detail, String techDetail) {
    }

    // Session events
    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onSessionConnectionStateChanged(int connectionState) {
        runOnUiThread(new StateRunnable(this, connectionState));
    }

    @Override
    public void onSessionModulePermissionUpdated(EnabledModules enabledModules) {
        runOnUiThread(new UiTaskDispatcher(this, enabledModules));
    }

    @Override
    public void onSessionDisplayError(DisplayError displayError) {
        runOnUiThread(new UiTaskDispatcher(this, displayError.getErrorDescription()));
    }

    @Override
    public void onSessionClientUpdated(final SessionClient clientData) {
        SessionService service = getSessionService();
        Session session = service == null ? null : service.session;
        if (clientData == null || session == null) {
            return;
        }
        SessionClient myClient = session.getMyClient();
        if (myClient == null || myClient.getId() != clientData.getId()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentFragment != null) {
                    currentFragment.onClientChanged(clientData);
                }
            }
        });
    }

    @Override
    public void onJoinInfoReceived(int sessionId, boolean doesNotExist, long startTimestamp) {
    }

    @Override
    public void onMediaSessionAvailable(String url, String pin) {
    }

    @Override
    public void onSessionConnectionInfo(int status) {
    }

    @Override
    public void onSessionCreated(int sessionId) {
    }

    @Override
    public void onSessionError(int status, int subStatus, String detailData) {
    }

    @Override
    public void onSessionUserLoginError(int errorCode, int errorSubcode) {
    }

    @Override
    public void onSessionUserLoginSuccess(LoginResult loginResult) {
    }

    @Override
    public void onSessionOpenResult(int sessionId, int errorCode) {
    }

    @Override
    public void onSessionReceivedSSOAuthInfo(String ssoAuthId, String link, int state) {
    }

    @Override
    public void onChangedAccessControl(int clientId, int flags, String deviceId) {
    }

    @Override
    public void onSessionJoined() {
    }

    @Override
    public void onSessionClientLeft(int clientId) {
    }

    @Override
    public void onSessionClientJoined(SessionClient clientInfo) {
    }

    @Override
    public void onSessionSessionError(int errorCode, String detailData) {
    }
}
