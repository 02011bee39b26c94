/*
 * Shows a sign-in page, taken from the "SSO_URL" argument, in a WebView. onCreateView inflates the
 * data-bound layout and enables JavaScript, DOM storage and cookies, with third-party cookies from
 * Lollipop on. It also turns on zoom without on-screen controls and media playback without a tap.
 * It then attaches a BridgeWebViewClient that reports back through the SsoCallbacks methods here,
 * adds an AppWebChromeClient, and loads the URL. onDestroyView removes session cookies. Every
 * callback method is empty.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import com.brinelix.R;
import app.databinding.WebViewBinding;
import listeners.SsoCallbacks;
import kotlin.jvm.internal.Intrinsics;
import web.AppWebChromeClient;
import web.BridgeWebViewClient;

public final class SsoFragment extends Fragment implements SsoCallbacks
{
    public WebViewBinding binding;
    public String ssoUrl;
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The cast assumes the layout's binding is a WebViewBinding; any other binding type throws
        // ClassCastException.
        ViewDataBinding binding= androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_sso, container, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, R.layo\u2026nt_sso, container, false)");
        this.binding = (WebViewBinding) binding;
        Bundle arguments = getArguments();
        // A missing "SSO_URL" argument makes checkNotNull throw before any WebView setup, and a
        // null arguments bundle throws on this line.
        String string = arguments.getString("SSO_URL");
        Intrinsics.checkNotNull(string);
        this.ssoUrl = string;

        Log.d("SingleSignOn","initWebView()");
        WebViewBinding webViewBinding = this.binding;
        if (webViewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        WebSettings settings = webViewBinding.webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "binding.webViewSso.settings");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Web contents debugging follows the app's debuggable flag: on for a debuggable build,
            // off otherwise. The setting is static, so it applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled((inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies are allowed per WebView and are off by
            // default, so a sign-in flow that spans several domains needs this. Older versions
            // only have the global setAcceptCookie switch.
            CookieManager instance = CookieManager.getInstance();
            WebViewBinding webViewBinding2 = this.binding;
            if (webViewBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            instance.setAcceptThirdPartyCookies(webViewBinding2.webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        settings.setSupportZoom(true);
        // Pinch zoom stays available while setDisplayZoomControls hides the on-screen zoom
        // buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media on the page start playing without a tap first.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        WebViewBinding webViewBinding3 = this.binding;
        if (webViewBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        WebView webView = webViewBinding3.webView;
        // Kept in a field so onDestroyView can tell whether setup got far enough to create the
        // WebView.
        this.webView = webView;
        // The client gets this fragment as its SsoCallbacks, so page events come back to the empty
        // methods below.
        webView.setWebViewClient(new BridgeWebViewClient(this));
        WebViewBinding webViewBinding4 = this.binding;
        if (webViewBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        WebView webView2 = webViewBinding4.webView;
        Activity activity = getActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "activity");
        webView2.setWebChromeClient(new AppWebChromeClient(activity, 1));
        WebViewBinding webViewBinding5 = this.binding;
        if (webViewBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        WebView webView3 = webViewBinding5.webView;
        String url = this.ssoUrl;
        if (url != null) {
            webView3.loadUrl(url);
            WebViewBinding webViewBinding6 = this.binding;
            if (webViewBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            View root = webViewBinding6.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "binding.root");
            return root;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ssoURL");
        throw null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Uses the shared CookieManager, so session cookies from every WebView in the app are
        // removed, not only those from this page. On Lollipop and later the removal is
        // asynchronous, and its result is discarded through EmptyValueCallback.
        if (this.webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager instance = CookieManager.getInstance();
                instance.removeSessionCookies(EmptyValueCallback.INSTANCE);
                return;
            }
            CookieManager instance2 = CookieManager.getInstance();
            instance2.removeSessionCookie();
        }
    }

    /**
     * Load errors, SSL errors, load progress and cancellation all reach this fragment, which takes
     * no action on any of them.
     */
    @Override
    public void onReceivedError(WebResourceError error) {}

    @Override
    public void onLoadStarted() {}

    @Override
    public void onLoadFinished() {}

    @Override
    public void onReceivedSslError(SslError error) {}

    @Override
    public void onLoadCancelled() {}
}
