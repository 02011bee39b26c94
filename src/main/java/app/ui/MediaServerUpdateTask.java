/*
 * Runnable that applies one of four updates to a MediaServerFragment, chosen by the action code
 * passed in. Action 0 asks the page for its connection state when none is known yet. Action 1
 * marks the fragment as having connected and tells the page to end the call. Action 2 tears down
 * the fragment's WebView. Any other code refreshes the top info bar from the session, client state
 * and connection params. Both JavaScript actions log the statement and then post a JsCallTask to
 * the connector's WebView, so the script runs on that view's thread.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinelix.R;
import com.brinelix.fragments.MediaServerFragment;
import com.brinelix.msav.model.ClientStateUpdate;
import com.brinelix.msav.model.MSAVConnectionParams;
import app.databinding.TopInfoBarBinding;
import js.JsCallTask;
import js.JsConnector;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MediaServerUpdateTask implements Runnable {
    /**
     * Chooses the branch in run: 0, 1 and 2 have their own cases, and every other value refreshes
     * the info bar.
     */
    public final int action;
    public final MediaServerFragment fragment;

    public MediaServerUpdateTask(MediaServerFragment fragment, int action) {
        this.action = action;
        this.fragment=fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String jsStatement;
        final int action = this.action;
        // Shared flag that starts true, so a missing value counts as blank. In action 0 it means
        // no connect state is known. In the default branch it means the status text is empty,
        // which hides the connection info view.
        boolean blank = true;
        // Stays empty when the connect state is null or is not one of the three states handled
        // below.
        String text = "";
        int stringId = R.string.state_failed;
        switch (action) {
            case 0:
                MediaServerFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ClientStateUpdate clientState = fragment.clientState;
                // With no client state at all, the code falls through and asks for it. A state
                // such as "connecting" returns early and sends nothing. A state made only of
                // whitespace counts as blank.
                if (clientState != null) {
                    final String connectState = clientState.getConnectState();
                    if (connectState != null && !StringsKt.isBlank(connectState)) {
                        blank = false;
                    }
                    // only ask for the state while none is known yet
                    if (!blank) {
                        return;
                    }
                }
                JsConnector jsConnector=fragment.jsConnector;
                // An unset connector ends in UninitializedPropertyAccessException naming
                // jsConnector, so nothing is posted.
                if (jsConnector == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("jsConnector");
                    throw null;
                }
                {
                    // The guard keeps the call harmless on a page that has not defined getState.
                    jsStatement = "if (window.getState) { window.getState(); }";
                    String msg = Intrinsics.stringPlus("Sent: ", jsStatement);
                    Intrinsics.checkNotNullParameter(msg, "msg");
                    Log.d("HDAudioVideo", msg);
                    WebView webView = jsConnector.webView;
                    Runnable jsCallTask = new JsCallTask(jsConnector, jsStatement, 7);
                    webView.post(jsCallTask);
                }
                return;
            case 1:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The flag is set before the connector check, so it stays true even when that
                // check throws.
                fragment.wasConnected = true;
                jsConnector = fragment.jsConnector;
                if (jsConnector == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("jsConnector");
                    throw null;
                }
                {
                    jsStatement = "window.disconnectCall()";
                    String msg = Intrinsics.stringPlus("Sent: ", jsStatement);
                    Intrinsics.checkNotNullParameter(msg, "msg");
                    Log.d("HDAudioVideo", msg);
                    WebView webView = jsConnector.webView;
                    Runnable jsCallTask = new JsCallTask(jsConnector, jsStatement, 6);
                    webView.post(jsCallTask);
                }
                return;

            case 2:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Teardown order: hide the view, clear its history and cache, load a blank page,
                // pause it, remove its children, drop the drawing cache, pause timers, then
                // destroy. Any exception stops the sequence and is only logged.
                try {
                    if (fragment.webView != null) {
                        fragment.webView.setVisibility(View.GONE);
                    }
                    if (fragment.webView != null) {
                        fragment.webView.clearHistory();
                    }
                    if (fragment.webView != null) {
                        fragment.webView.clearCache(true);
                    }
                    if (fragment.webView != null) {
                        fragment.webView.loadUrl("about:blank");
                    }
                    if (fragment.webView != null) {
                        fragment.webView.onPause();
                    }
                    if (fragment.webView != null) {
                        fragment.webView.removeAllViews();
                    }
                    if (fragment.webView != null) {
                        fragment.webView.destroyDrawingCache();
                    }
                    if (fragment.webView != null) {
                        fragment.webView.pauseTimers();
                    }
                    if (fragment.webView != null) {
                        fragment.webView.destroy();
                    }
                    // Not reached when a step throws, and then the field keeps pointing at the
                    // partly torn-down view.
                    fragment.webView = null;
                    Log.d("HDAudioVideo", "destroyWebView() finished");
                    return;
                } catch (Exception e) {
                    Log.d("HDAudioVideo", "destroyWebView() failed");
                    return;
                } finally {
                    // Runs on both the success and the failure return, so pageLoaded is reset
                    // whichever way this branch ends.
                    fragment.pageLoaded = false;
                }


            default:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Without a session the info bar is left exactly as it was.
                if (fragment.getSession() != null) {
                    String connectState;
                    clientState = fragment.clientState;
                    if (clientState == null) {
                        connectState = null;
                    } else {
                        connectState = clientState.getConnectState();
                    }
                    // The null check is needed because a switch on a null String throws
                    // NullPointerException.
                    if (connectState != null) {
                        // Only "connecting", "failed" and "preparing" give text. Any other state
                        // leaves text empty, and the connection info view is then hidden below.
                        switch (connectState) {
                            case "connecting":
                                stringId = R.string.state_connecting;
                                text = fragment.getString(stringId);
                                break;

                            case "failed":
                                stringId = R.string.state_failed;
                                text = fragment.getString(stringId);
                                break;
                            case "preparing":
                                stringId = R.string.state_preparing;
                                text = fragment.getString(stringId);
                                break;
                        }
                    }
                    TopInfoBarBinding binding = fragment.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    if (text != null && !StringsKt.isBlank(text)) {
                        blank = false;
                    }
                    // For example, "preparing" gives the non-blank preparing string, so blank
                    // becomes false and the view is set VISIBLE; an unknown state sets it GONE.
                    binding.connectionInfo.setVisibility(blank ? View.GONE : View.VISIBLE);
                    TopInfoBarBinding binding2 = fragment.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The session id is formatted into the session_prefix resource string.
                    // getSession is called again here, after the null check above.
                    binding2.sessionId.setText(fragment.getString(R.string.session_prefix, String.valueOf(fragment.getSession().getSessionId())));
                    TopInfoBarBinding binding3 = fragment.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    TextView textView = binding3.roomName;
                    stringId = R.string.room_prefix;
                    Object[] objArr = new Object[1];
                    MSAVConnectionParams params = fragment.connectionParams;
                    // With no connection params, null is passed as the room argument to the format
                    // string.
                    objArr[0] = params == null ? null : params.getRoom();
                    textView.setText(fragment.getString(stringId, objArr));
                    TopInfoBarBinding binding4 = fragment.binding;
                    if (binding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Set even when empty, so an earlier status message does not stay on screen.
                    binding4.connectionInfo.setText(text);
                }
                return;
        }
    }
}
