// Stand-in for androidx.core's TypefaceCompat.ResourcesCallbackAdapter (private) and its font callback field.
package loader;

import app.async.ResultHolder;
import fonts.FontResources;

public final class TypefaceLoader {
    public static class CallbackHolder extends ResultHolder {
        public FontResources.FontCallback callback;
    }
}
