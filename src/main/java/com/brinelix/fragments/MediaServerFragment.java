/*
 * Hosts a web-based audio/video call page in a WebView inside a session fragment and drives it
 * from the Android side. Once the session service is bound and both microphone and camera
 * permission are granted, onBound builds connection parameters from the session's media PIN, URL
 * and local client, then loads the page. Native code talks to the page by posting JavaScript calls
 * through jsConnector, and the page answers through the "Android" interface, with state JSON
 * arriving in onClientStateUpdate. The shared flags pageLoaded and callSent decide when
 * sendConnectCall may post connectCall. The WebView moves between the fragment's top bar on resume
 * and an activity-level container on pause.
 */
package com.brinelix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import js.JsConnector;
import bridge.WebViewEventListener;

import app.ui.callbacks.UiTaskDispatcher;
import app.ui.callbacks.ViewClickListener;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.R;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionConnectionState;
import com.brinelix.fcc.SessionListener;
import com.brinelix.msav.model.ClientStateUpdate;
import com.brinelix.msav.model.MSAVConnectionParams;
import com.brinelix.util.ListenerHandler;

import app.databinding.TopInfoBarBinding;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import java.util.Locale;

import app.ui.JsPoster;
import app.ui.MediaServerUpdateTask;
import app.ui.SessionFragment;

import web.AppWebChromeClient;
import web.BridgeWebViewClient;
import web.WebViewCallbacks;

public final class MediaServerFragment extends SessionFragment implements WebViewCallbacks, SessionListener, WebViewEventListener {
    public TopInfoBarBinding binding;
    public JsConnector jsConnector;
    public WebView webView;
    /**
     * Set only in onPageFinished. It lets sendConnectCall and onSessionDisconnected act, and makes
     * onBound skip the whole setup on any later binding.
     */
    public boolean pageLoaded;
    /**
     * Set when connectCall is posted and cleared when the page reports "connected" or "failed".
     * This stops a second connectCall while one is still pending.
     */
    public boolean callSent;
    public boolean wasConnected;
    /**
     * Makes onClientStateUpdate apply the local client's audio/video rights only on the first
     * "connected" state.
     */
    public boolean audioVideoPermissionsApplied;
    /**
     * Limits the runtime permission request to one per fragment instance. Later bindings without
     * permission simply return.
     */
    public int permissionRequestCount;
    public MSAVConnectionParams connectionParams;
    public ClientStateUpdate clientState;
    public boolean audioPermissionGranted;
    public boolean cameraPermissionGranted;
    public ViewGroup videoContainer;
    public AlertDialog errorDialog;
    public final Json json;

    public MediaServerFragment() {
        // Client state updates may carry keys the model does not know; they are ignored.
        this.json = JsonKt.Json(Json.Default, builder -> {
            builder.setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void injectJavascriptBridge() {
        // Expose each callback as a window function that forwards its JSON argument to the Android bridge.
        Ref.ObjectRef<String> script = new Ref.ObjectRef<>();
        // For a callback name "foo", the loop appends "window.foo = (param) => {
        // Android.foo(JSON.stringify(param)); };". The whole script is then posted to the
        // WebView's thread.
        script.element = "";
        for (String name : JsConnector.CALLBACK_NAMES) {
            script.element = script.element + "window." + name + " = (param) => { Android." + name
                    + "(JSON.stringify(param)); };";
        }
        jsConnector.webView.post(new UiTaskDispatcher(jsConnector, script));
    }

    @Override
    public void onPageFinished() {
        Log.d("HDAudioVideo", "onPageFinished(): WebView loaded");
        WebView view = webView;
        WebSettings settings;
        String userAgentString;
        // The user agent is read null-safely because it is used only for the log line.
        if (view != null && (settings = view.getSettings()) != null) {
            userAgentString = settings.getUserAgentString();
        } else {
            userAgentString = null;
        }
        Log.d("HDAudioVideo", "User Agent: " + userAgentString);
        pageLoaded = true;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        // The page's options are posted before any connectCall this method triggers.
        String setOptions = "window.setOptions({settings:{videoPreview:false, swapAudioInputOutput: true}})";
        Log.d("HDAudioVideo", "Sent: " + setOptions);
        JsPoster.postJsCall(jsConnector, setOptions, 2, jsConnector.webView);
        ClientStateUpdate state = this.clientState;
        // A "disconnected" state that arrived before the page loaded could not connect then,
        // because pageLoaded was false. This check catches it up now.
        if ("disconnected".equals(state != null ? state.getConnectState() : null)) {
            sendConnectCall();
        }
        // Queues a MediaServerUpdateTask on the main looper to run 2000 ms after load.
        new Handler(Looper.getMainLooper()).postDelayed(new MediaServerUpdateTask(this, 0), 2000L);
    }

    @Override
    public void onClientStateUpdate(String clientStateJson) {
        // The field is replaced before any check below. Malformed JSON makes decodeFromString
        // throw a kotlinx SerializationException out of this method.
        this.clientState = (ClientStateUpdate) json.decodeFromString(
                SerializersKt.serializer(json.getSerializersModule(), Reflection.typeOf(ClientStateUpdate.class)),
                clientStateJson);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new MediaServerUpdateTask(this, 3));
        }
        ClientStateUpdate state = this.clientState;
        // On "disconnected", the video is hidden only if wasConnected is set, and then a reconnect
        // is tried. sendConnectCall returns quietly while the page is unloaded or a call is
        // pending.
        if ("disconnected".equals(state == null ? null : state.getConnectState())) {
            if (wasConnected) {
                hideVideoView();
            }
            sendConnectCall();
        }
        if (!audioVideoPermissionsApplied) {
            // Needs a live session, because the rights come from its local client.
            if ("connected".equals(state == null ? null : state.getConnectState()) && getSession() != null) {
                updateAudioVideoPermissions(getSession().getMyClient());
                audioVideoPermissionsApplied = true;
            }
        }
        // Both "connected" and "failed" clear callSent, so the next "disconnected" state may post
        // connectCall again.
        if (!"connected".equals(state == null ? null : state.getConnectState())) {
            if ("failed".equals(state == null ? null : state.getConnectState())) {
                this.callSent = false;
            }
        } else {
            this.callSent = false;
        }
        if ("failed".equals(state == null ? null : state.getConnectState())) {
            String reason = null;
            if (state != null) {
                reason = state.getFailReason();
            }
            // Only a non-empty fail reason is passed to the UI thread through UiTaskDispatcher. A
            // null or "" reason is dropped.
            if (!(reason == null || reason.length() == 0)) {
                String failReason = this.clientState.getFailReason();
                if (getActivity() != null) {
                    Activity activity1 = getActivity();
                    if (activity1 != null) {
                        activity1.runOnUiThread(new UiTaskDispatcher(this, failReason));
                    }
                }
            }
        }
    }

    @Override
    public void unbind() {
        // Reads binder before clearing it at the end, so binder must still be set when this is
        // called.
        Session session = binder.service.session;
        if (session != null) {
            ListenerHandler<SessionListener> listener = session.getListener();
            if (listener != null) {
                listener.removeListener(this);
            }
        }
        binder = null;
    }

    @Override
    public void onBound() {
        Session session = this.binder.service.session;
        if (session == null) {
            Log.e("HDAudioVideo", "SessionService got no session!");
            return;
        }
        // The listener is added before the pageLoaded check. A rebinding after the page has loaded
        // still gets callbacks without reloading the page.
        session.getListener().addListener(this);
        if (pageLoaded) {
            return;
        }
        audioPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
        cameraPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
        boolean permissionsGranted;
        if (audioPermissionGranted && cameraPermissionGranted) {
            setPreviewVisibility(View.GONE);
            permissionsGranted = true;
        } else {
            permissionsGranted = false;
        }
        if (!permissionsGranted) {
            // Only the first binding without both permissions asks for them. The answer goes to
            // onRequestPermissionsResult with code 70, which only updates flags and the preview.
            // The page then waits for a later onBound with both permissions granted.
            if (permissionRequestCount <= 0) {
                Log.d("HDAudioVideo", "requestPermissions()");
                permissionRequestCount++;
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, 70);
            }
            return;
        }
        String mediaSessionPin = getSession().getMediaSessionPin();
        String mediaSessionUrl = getSession().getMediaSessionUrl();
        int id = getSession().getMyClient().getId();
        // new Locale("DE").getLanguage() is "de", so German devices get lang=DE and all others
        // lang=EN. For example, URL U becomes "U?lang=EN&settingsdlg=false".
        String url = mediaSessionUrl + "?lang="
                + (!Locale.getDefault().getLanguage().equals(new Locale("DE").getLanguage()) ? "EN" : "DE")
                + "&settingsdlg=false";
        String urlMessage = "mediaSessionUrl: " + url;
        Log.d("HDAudioVideo", urlMessage);
        // For example, PIN 1234 and client id 7 give room "fvw-1234-7".
        String room = "fvw-" + mediaSessionPin + "-" + id;
        String name = getSession().getMyClient().getName();
        // Both mute flags are false, so the later connectCall starts with audio and video unmuted.
        connectionParams = new MSAVConnectionParams(url, false, false, mediaSessionPin, room, name);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new MediaServerUpdateTask(this, 3));
        }
        Log.d("HDAudioVideo", "initWebView()");
        if (audioPermissionGranted && cameraPermissionGranted) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            // Lets the page start media playback without a user tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            setPreviewVisibility(View.GONE);
            if (webView != null) {
                webView.setWebViewClient(new BridgeWebViewClient(this));
            }
            if (webView != null) {
                webView.setWebChromeClient(new AppWebChromeClient(getActivity(), 0));
            }
            if (webView != null) {
                // Registered under "Android", the object name that the wrappers from
                // injectJavascriptBridge call.
                webView.addJavascriptInterface(jsConnector, "Android");
            }
            MSAVConnectionParams params = connectionParams;
            if (params != null) {
                if (webView != null) {
                    webView.loadUrl(params.getUrl());
                }
            }
        }
    }

    @Override
    public void onClientChanged(SessionClient client) {
        String message = "updateLocalClientPermissions() " + client;
        Log.d("HDAudioVideo", message);
        Activity activity = getActivity();
        if (activity != null) {
            // updateLocalClientPermissions work is moved to the UI thread via UiTaskDispatcher.
            activity.runOnUiThread(new UiTaskDispatcher(this, client));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached binding makes a recreated view reuse the same WebView and jsConnector instead
        // of building new ones.
        if (binding != null) {
            return binding.getRoot();
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_media_server, container, false);
        // The container is looked up in the activity's layout, not the fragment's, and may be
        // null.
        ViewGroup videoContainerView = (ViewGroup) getActivity().findViewById(R.id.video_container);
        videoContainer = videoContainerView;
        if (videoContainerView != null) {
            videoContainerView.setVisibility(View.GONE);
        }
        webView = null;
        Activity activity = getActivity();
        (webView = new WebView(activity)).setVisibility(View.GONE);
        if (webView != null) {
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Every JavaScript call in this class goes through jsConnector.webView, which is this
        // instance.
        jsConnector = new JsConnector(webView, this);
        binding.btnOpenSettings.setOnClickListener(new ViewClickListener(this));
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        // A view can have only one parent, so the WebView is removed from llTopInfo before being
        // parked in the activity container. onResume reverses this.
        if (webView != null) {
            binding.llTopInfo.removeView(webView);
            if (webView.getParent() == null) {
                ViewGroup container = this.videoContainer;
                if (container != null) {
                    container.addView(webView);
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            ViewGroup container = this.videoContainer;
            if (container != null) {
                container.removeView(webView);
            }
            if (webView.getParent() == null) {
                binding.llTopInfo.addView(webView);
            }
        }
        super.onResume();
    }

    @Override
    public void onSessionConnectionStateChanged(int connectionState) {
        // Only the Disconnected state is handled. Every other state is ignored.
        if (connectionState == SessionConnectionState.Disconnected) {
            Log.d("HDAudioVideo", "onSessionConnectionStateChanged(): disconnected");
            onSessionDisconnected();
        }
    }

    @Override
    public void onSessionError(int connectionState, int connectionType, String friendlyName) {
        String message = "onSessionSessionError(): " + connectionState + ", " + connectionType + ", " + friendlyName;
        Log.d("HDAudioVideo", message);
        onSessionDisconnected();
    }

    @Override
    public void onSessionSessionError(int connectionState, String friendlyName) {
        String message = "onSessionSessionError(): " + connectionState + ", " + friendlyName;
        Log.d("HDAudioVideo", message);
        onSessionDisconnected();
    }

    public final void sendConnectCall() {
        if (getSession() != null && pageLoaded && !callSent) {
            MSAVConnectionParams params = connectionParams;
            if (params != null) {
                // Set before the post, so any further call is blocked until a "connected" or
                // "failed" state clears it.
                callSent = true;
                // The result has the form window.connectCall(false, false, 'addr', 'name',
                // 'room'). String arguments are escaped, so a name such as O'Brien becomes
                // 'O\'Brien'.
                String script = "window.connectCall(" + params.getAudioMuted() + ", " + params.getVideoMuted() + ", '"
                        + escapeJsString(params.getAddress()) + "', '" + escapeJsString(params.getClientName()) + "', '"
                        + escapeJsString(params.getRoom()) + "')";
                Log.d("HDAudioVideo", "Sent: " + script);
                JsPoster.postJsCall(jsConnector, script, 3, jsConnector.webView);
            }
            return;
        }
    }

    /** Escapes a value for use inside a single-quoted JavaScript string literal. */
    private static String escapeJsString(String value) {
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public final void updateAudioVideoPermissions(SessionClient localClient) {
        if (localClient == null) {
            Log.d("HDAudioVideo", "updateAudioVideoPermissions() - localClient is null");
            return;
        }
        boolean audioAllowed = localClient.isAudioAllowed();
        boolean videoAllowed = localClient.isVideoAllowed();
        String message = "updateAudioVideoPermissions, audioAllowed: " + audioAllowed + ", videoAllowed: " + videoAllowed;
        Log.d("HDAudioVideo", message);
        // Mute is only ever forced on here. The disable calls below are always sent with the
        // negated flag, so audioAllowed true gives disableMuteAudio(false).
        if (!audioAllowed) {
            String muteAudio = "window.muteAudio(true)";
            Log.d("HDAudioVideo", "Sent: " + muteAudio);
            JsPoster.postJsCall(jsConnector, muteAudio, 0, jsConnector.webView);
        }
        if (!videoAllowed) {
            String muteVideo = "window.muteVideo(true)";
            Log.d("HDAudioVideo", "Sent: " + muteVideo);
            JsPoster.postJsCall(jsConnector, muteVideo, 5, jsConnector.webView);
        }
        String disableMuteAudio = "window.disableMuteAudio(" + !audioAllowed + ")";
        Log.d("HDAudioVideo", "Sent: " + disableMuteAudio);
        JsPoster.postJsCall(jsConnector, disableMuteAudio, 4, jsConnector.webView);
        String disableMuteVideo = "window.disableMuteVideo(" + !videoAllowed + ")";
        Log.d("HDAudioVideo", "Sent: " + disableMuteVideo);
        JsPoster.postJsCall(jsConnector, disableMuteVideo, 1, jsConnector.webView);
    }

    @Override
    public void onWebResourceError(WebResourceError error) {
        // WebResourceError.getDescription needs API 23, so nothing is logged on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("HDAudioVideo", "onReceivedError() " + (error == null ? null : error.getDescription()));
        }
    }

    @Override
    public void onSslError(SslError sslError) {
        // Only a toast is shown here. The SslError is not otherwise used.
        Toast.makeText(getActivity(), R.string.ssl_certificate_error_title, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUrlLoading(String url) {
    }

    @Override
    public void onConsoleMessage(String message) {
    }

    @Override
    public void onChangedAccessControl(int clientId, int controlState, String service) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Runs the disconnect handling before hiding the video and destroying the fragment.
        onSessionDisconnected();
        hideVideoView();
        super.onDestroy();
    }

    @Override
    public void onJoinInfoReceived(int sessionId, boolean doesNotExist, long startTimestamp) {
    }

    @Override
    public void onMediaSessionAvailable(String url, String pin) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Indexes follow the request array in onBound: 0 is audio and 1 is camera. An empty
        // result, as when the dialog is dismissed, counts as both denied.
        if (requestCode == 70) {
            audioPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            cameraPermissionGranted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (!audioPermissionGranted || !cameraPermissionGranted) {
                setPreviewVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSessionClientJoined(SessionClient client) {
    }

    @Override
    public void onSessionClientLeft(int clientId) {
    }

    @Override
    public void onSessionClientUpdated(SessionClient client) {
    }

    @Override
    public void onSessionConnectionInfo(int status) {
    }

    @Override
    public void onSessionCreated(int sessionId) {
    }

    @Override
    public void onSessionDisplayError(DisplayError error) {
    }

    @Override
    public void onSessionJoined() {
    }

    @Override
    public void onSessionModulePermissionUpdated(EnabledModules enabledModules) {
    }

    @Override
    public void onSessionOpenResult(int sessionId, int errorCode) {
    }

    @Override
    public void onSessionReceivedSSOAuthInfo(String ssoAuthId, String link, int state) {
    }

    @Override
    public void onSessionUserLoginError(int errorCode, int errorSubcode) {
    }

    @Override
    public void onSessionUserLoginSuccess(LoginResult loginResult) {
    }

    public final void hideVideoView() {
        // Nothing to hide before onCreateView has created the WebView.
        if (webView == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new MediaServerUpdateTask(this, 2));
        }
    }

    public final void onSessionDisconnected() {
        // Acts only when the page has loaded and wasConnected is false. The UI work runs on the UI
        // thread.
        if (pageLoaded && !wasConnected) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new MediaServerUpdateTask(this, 1));
            }
        }
    }

    public final void setPreviewVisibility(int visibility) {
        // Shows the missing-permissions layout when a permission is denied and hides it once both
        // are granted.
        binding.missingPermissionsLayout.setVisibility(visibility);
    }
}
