package web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import listeners.SsoCallbacks;

/** Page events of the HD audio/video web view (WebViewCallbacks) or of the SSO login web view (SsoCallbacks). */
public final class BridgeWebViewClient extends WebViewClient {
    public final WebViewCallbacks callbacks;
    public final SsoCallbacks ssoCallbacks;

    public BridgeWebViewClient(WebViewCallbacks callbacks) {
        this.callbacks = callbacks;
        this.ssoCallbacks = null;
    }

    public BridgeWebViewClient(SsoCallbacks ssoCallbacks) {
        this.callbacks = null;
        this.ssoCallbacks = ssoCallbacks;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (ssoCallbacks != null) {
            ssoCallbacks.onLoadStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callbacks != null) {
            callbacks.injectJavascriptBridge();
            callbacks.onPageFinished();
        } else {
            ssoCallbacks.onLoadFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (callbacks != null) {
            callbacks.onWebResourceError(error);
        } else {
            ssoCallbacks.onReceivedError(error);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
        if (callbacks != null) {
            callbacks.onSslError(error);
        } else {
            ssoCallbacks.onReceivedSslError(error);
            ssoCallbacks.onLoadCancelled();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (callbacks != null) {
            callbacks.onUrlLoading(request.getUrl().toString());
        }
        return false;
    }
}
