package app.async;

import fonts.FontResources;
import loader.TypefaceLoader;

public class FontErrorRunnable implements Runnable {

	public final ResultHolder holder;
	public final int code;

	public FontErrorRunnable(FontRequest request, ResultHolder holder, int code) {
		this.holder = holder;
		this.code = code;
	}

	@Override
	public void run() {
		FontResources.FontCallback callback = ((TypefaceLoader.CallbackHolder) holder).callback;
		if (callback != null) {
			callback.onTypefaceFailed(code);
		}
	}
}
