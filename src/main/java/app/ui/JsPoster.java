/*
 * Wraps the statement and kind in a JsCallTask and posts it to the WebView, so the call runs on
 * that view's UI thread whatever thread calls this.
 */
package app.ui;

import android.webkit.WebView;

import js.JsCallTask;
import js.JsConnector;

public final class JsPoster {
    public static void postJsCall(JsConnector jsConnector, String jsStatement,int kind,WebView webView){
        Runnable jsCallTask = new JsCallTask(jsConnector, jsStatement, kind);
        webView.post(jsCallTask);
    }
}
