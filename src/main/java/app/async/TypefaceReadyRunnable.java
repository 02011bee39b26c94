package app.async;

import android.graphics.Typeface;

import fonts.FontResources;
import loader.TypefaceLoader;

public class TypefaceReadyRunnable implements Runnable {

	public final ResultHolder holder;
	public final Typeface typeface;

	public TypefaceReadyRunnable(FontRequest registeredRequest, ResultHolder holder, Typeface typeface) {
		this.holder = holder;
		this.typeface = typeface;
	}

	@Override
	public void run() {
		FontResources.FontCallback callback = ((TypefaceLoader.CallbackHolder) holder).callback;
		if (callback != null) {
			callback.onTypefaceReady(typeface);
		}
	}
}
