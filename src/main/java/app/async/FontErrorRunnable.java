/*
 * Delivers a font-request failure code to the ResourcesCompat.FontCallback held by a
 * TypefaceCompat.ResourcesCallbackAdapter, and does nothing when that callback is null.
 */
package app.async;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import loader.TypefaceCompat;

public class FontErrorRunnable implements Runnable {

	public final FontRequestCallback holder;
	public final int code;

	public FontErrorRunnable(CallbackWithHandler owner, FontRequestCallback holder, int code) {
		this.holder = holder;
		this.code = code;
	}

	@Override
	public void run() {
		// The holder must be a ResourcesCallbackAdapter, or this cast throws ClassCastException.
		ResourcesCompat.FontCallback callback = ((TypefaceCompat.ResourcesCallbackAdapter) holder).callback;
		if (callback != null) {
			callback.onFontRetrievalFailed(code);
		}
	}
}
