package app.ui;

import android.util.Log;

import util.TraceLogger;

public final class JsLogger {
    public static void logJs(String prefix, String jsStatement, String value, String valueName, String msgName, String tag) {
        String msg = TraceLogger.concat(prefix, jsStatement);
        TraceLogger.checkParameterNotNull(value, valueName);
        TraceLogger.checkValueNotNull(msg, msgName);
        Log.d(tag, msg);
    }
}
