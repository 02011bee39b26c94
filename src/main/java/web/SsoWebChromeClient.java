package web;

import android.app.Activity;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

/** Chrome client of the HD audio/video page (kind 0: grants its microphone and camera) and of the SSO page (kind 1). */
public final class SsoWebChromeClient extends WebChromeClient {
    public final Activity activity;
    public final int kind;

    public SsoWebChromeClient(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (kind != 0) {
            super.onPermissionRequest(request);
            return;
        }
        // the app holds RECORD_AUDIO and CAMERA before the page is loaded
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.grant(request.getResources());
            }
        });
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(kind == 0 ? "HDAudioVideo" : "SingleSignOn", "console: " + consoleMessage.message());
        return true;
    }
}
