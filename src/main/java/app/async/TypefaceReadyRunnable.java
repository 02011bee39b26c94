/*
 * Hands a retrieved Typeface to the ResourcesCompat.FontCallback stored in a
 * TypefaceCompat.ResourcesCallbackAdapter, and skips delivery when no callback is set; it is the
 * success counterpart of the runnable that passes a failure code.
 */
package app.async;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import loader.TypefaceCompat;

public class TypefaceReadyRunnable implements Runnable {

	public final FontRequestCallback holder;
	public final Typeface typeface;

	public TypefaceReadyRunnable(CallbackWithHandler owner, FontRequestCallback holder, Typeface typeface) {
		this.holder = holder;
		this.typeface = typeface;
	}

	@Override
	public void run() {
		ResourcesCompat.FontCallback callback = ((TypefaceCompat.ResourcesCallbackAdapter) holder).callback;
		if (callback != null) {
			callback.onFontRetrieved(typeface);
		}
	}
}
