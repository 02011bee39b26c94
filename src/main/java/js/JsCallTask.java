package js;

import android.webkit.ValueCallback;

import app.ui.JsLogger;

/** Runs one JavaScript statement in the connector's page and logs its result. */
public final class JsCallTask implements Runnable {
    public final JsConnector connector;
    public final String statement;
    public final int kind;

    public JsCallTask(JsConnector connector, String statement, int kind) {
        this.connector = connector;
        this.statement = statement;
        this.kind = kind;
    }

    @Override
    public final void run() {
        connector.webView.evaluateJavascript(statement, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                JsLogger.logJs("Evaluated: ", statement, value, "it", "msg", "HDAudioVideo");
            }
        });
    }
}
