// Stand-in for androidx.core's ResourcesCompat.FontCallback (onFontRetrieved / onFontRetrievalFailed).
package fonts;

import android.graphics.Typeface;

public final class FontResources {
    public interface FontCallback {
        void onTypefaceReady(Typeface typeface);

        void onTypefaceFailed(int reason);
    }
}
