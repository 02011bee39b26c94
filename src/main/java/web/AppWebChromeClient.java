package web;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.brinelix.SessionService;
import com.brinelix.activities.SessionActivity;

import java.util.ArrayList;

/** Chrome client of the HD audio/video page (kind 0: grants the media page's origin its microphone and camera) and
 *  of the SSO page (kind 1). */
public final class AppWebChromeClient extends WebChromeClient {
    public final Activity activity;
    public final int kind;

    public AppWebChromeClient(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (kind != 0) {
            super.onPermissionRequest(request);
            return;
        }
        // the app holds RECORD_AUDIO and CAMERA before the page is loaded; the media page's own origin gets them
        SessionService service = ((SessionActivity) activity).getSessionService();
        Uri page = service == null || service.session == null ? null : Uri.parse(service.session.getMediaSessionUrl());
        Uri origin = request.getOrigin();
        final ArrayList<String> granted = new ArrayList<String>();
        if (page != null && (page.getScheme() + "://" + page.getEncodedAuthority())
                .equals(origin.getScheme() + "://" + origin.getEncodedAuthority())) {
            for (String resource : request.getResources()) {
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                        || PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    granted.add(resource);
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (granted.isEmpty()) {
                    request.deny();
                } else {
                    request.grant(granted.toArray(new String[0]));
                }
            }
        });
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(kind == 0 ? "HDAudioVideo" : "SingleSignOn", "console: " + consoleMessage.message());
        return true;
    }
}
