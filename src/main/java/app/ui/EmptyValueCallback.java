/*
 * No-op ValueCallback with one shared instance, for WebView and cookie calls whose result is not
 * needed.
 */
package app.ui;

import android.webkit.ValueCallback;

public final class EmptyValueCallback implements ValueCallback
{
    public static final EmptyValueCallback INSTANCE = new EmptyValueCallback();

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj)
    {
    }
}
