/*
 * Joins prefix and JavaScript statement into a message, checks the value and the message for null
 * under the given names, and logs the message at debug level.
 */
package app.ui;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class JsLogger {
    public static void logJs(String prefix, String jsStatement, String value, String valueName, String msgName, String tag) {
        String msg = Intrinsics.stringPlus(prefix, jsStatement);
        Intrinsics.checkNotNullParameter(value, valueName);
        Intrinsics.checkNotNullExpressionValue(msg, msgName);
        Log.d(tag, msg);
    }
}
