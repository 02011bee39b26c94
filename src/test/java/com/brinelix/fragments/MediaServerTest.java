package com.brinelix.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import app.databinding.TopInfoBarBinding;

import com.brinelix.SessionService;
import com.brinelix.TestSupport;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.Session;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import js.JsConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The HD audio/video page: the media web view, its JavaScript bridge and the client state the page reports. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
    static final String URL = "https://localhost/msav?lang=EN&settingsdlg=false";
    SessionService service;
    ActivityController<SessionActivity> screen;
    MediaServerFragment page;

    @After
    public void closeSessions() {
        TestSupport.closeSessions();
    }

    @Before
    public void loadEngine() {
        System.loadLibrary("fcc");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Joins conference 4711 as "Ada" as WelcomeActivity does, then opens the HD audio/video page from the drawer. */
    void openHdAudioVideo() {
        service = TestSupport.bindSessionService();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
                SessionService.class).putExtra("name", "Ada").putExtra("sessionId", 4711));
        TestSupport.settle(service);
        screen = Robolectric.buildActivity(SessionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the screen's bindService is no start
        TestSupport.settle(service);
        TestSupport.showPage(screen.get(), 4L);
        page = (MediaServerFragment) screen.get().currentFragment;
    }

    void pageReports(String connectState, String failReason) {
        bridge().onClientStateUpdate("{\"registrationState\":\"registered\",\"connectState\":\"" + connectState
                + "\",\"audioMuted\":false,\"videoMuted\":false,\"failReason\":\"" + failReason + "\"}");
        idle(0);
    }

    ShadowWebView web() {
        return shadowOf(page.webView);
    }

    JsConnector bridge() {
        return (JsConnector) web().getJavascriptInterface("Android");
    }

    @Test
    public void webViewLoadsTheMediaUrlWithTheBridgeAndTheClientStateUpdatesTheTopBar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        openHdAudioVideo();
        WebView webView = page.webView;
        assertEquals(URL, web().getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());

        web().getWebViewClient().onPageFinished(webView, URL);
        idle(0);
        assertTrue(web().getLastLoadedUrl().startsWith("javascript:window.onClientStateUpdate = (param) => {"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        idle(2100); // no state known yet: the page is asked for it
        assertEquals("if (window.getState) { window.getState(); }", web().getLastEvaluatedJavascript());

        pageReports("connecting", "");
        TopInfoBarBinding bar = page.binding;
        assertEquals("Connecting…", bar.connectionInfo.getText().toString());
        assertEquals(View.VISIBLE, bar.connectionInfo.getVisibility());
        assertEquals("Session: 4711", bar.sessionId.getText().toString());
        assertEquals("Room: fvw-4711-1", bar.roomName.getText().toString());

        pageReports("connected", "");
        assertEquals(View.GONE, bar.connectionInfo.getVisibility());
        assertEquals("window.disableMuteVideo(false)", web().getLastEvaluatedJavascript());

        // the page's own origin gets the microphone and camera it asks for, and nothing else; another origin nothing
        List<String> answers = new ArrayList<>();
        web().getWebChromeClient().onPermissionRequest(permissionRequest("https://localhost", answers));
        web().getWebChromeClient().onPermissionRequest(permissionRequest("https://elsewhere.example", answers));
        idle(0);
        assertEquals(asList("grant " + asList(PermissionRequest.RESOURCE_AUDIO_CAPTURE,
                PermissionRequest.RESOURCE_VIDEO_CAPTURE), "deny"), answers);
    }

    /** What the web view asks when a page of origin wants the microphone, the camera and protected media. */
    static PermissionRequest permissionRequest(String origin, List<String> answers) {
        return new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[] {RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE, RESOURCE_PROTECTED_MEDIA_ID};
            }

            @Override
            public void grant(String[] resources) {
                answers.add("grant " + asList(resources));
            }

            @Override
            public void deny() {
                answers.add("deny");
            }
        };
    }

    @Test
    public void permissionsComeFirstAndRightsStateAndErrorsFollow() {
        openHdAudioVideo();
        assertEquals(70, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
        assertNull(web().getLastLoadedUrl());
        screen.get().onRequestPermissionsResult(70, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, page.binding.missingPermissionsLayout.getVisibility());

        // granted in the settings; back on the page it loads
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        screen.pause().resume();
        idle(0);
        assertEquals(URL, web().getLastLoadedUrl());
        web().getWebViewClient().onPageFinished(page.webView, URL);
        idle(0);

        pageReports("disconnected", "");
        assertEquals("window.connectCall(false, false, '4711', 'Ada', 'fvw-4711-1')",
                web().getLastEvaluatedJavascript());

        // once connected, a passive participant may neither speak nor show video
        pageReports("connected", "");
        Session session = service.session;
        session.setPermission(session.getMyClient().getId(), 3);
        idle(0);
        assertEquals("window.disableMuteVideo(true)", web().getLastEvaluatedJavascript());

        pageReports("failed", "no media server");
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("no media server", shadowOf(error).getMessage().toString());
    }
}
