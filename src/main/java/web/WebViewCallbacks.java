package web;

import android.net.http.SslError;
import android.webkit.WebResourceError;

/** What BridgeWebViewClient reports to the HD audio/video screen. */
public interface WebViewCallbacks {
    void injectJavascriptBridge();

    void onPageFinished();

    void onWebResourceError(WebResourceError error);

    void onSslError(SslError sslError);

    void onUrlLoading(String url);

    void onConsoleMessage(String message);
}
