package js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import bridge.WebViewEventListener;

/** The "Android" object of the HD audio/video page: each callback hands its JSON argument to the listener. */
public final class JsConnector {
    public static String[] CALLBACK_NAMES = {"onClientStateUpdate"};

    public final WebView webView;
    public final WebViewEventListener listener;

    public JsConnector(WebView webView, WebViewEventListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @JavascriptInterface
    public void onClientStateUpdate(String clientStateJson) {
        listener.onClientStateUpdate(clientStateJson);
    }
}
