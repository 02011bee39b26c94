// Stand-in for androidx.core's TypefaceCompat.ResourcesCallbackAdapter (private) and its font callback field.
package loader;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

public final class TypefaceCompat {
    public static class ResourcesCallbackAdapter extends FontsContractCompat.FontRequestCallback {
        public ResourcesCompat.FontCallback callback;
    }
}
