package listeners;

import android.net.http.SslError;
import android.webkit.WebResourceError;

/** What the SSO web view reports to its fragment. */
public interface SsoCallbacks {
    void onReceivedError(WebResourceError error);

    void onLoadStarted();

    void onLoadFinished();

    void onReceivedSslError(SslError error);

    void onLoadCancelled();
}
