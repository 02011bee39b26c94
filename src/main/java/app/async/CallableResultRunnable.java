/*
 * Runs a Callable on whichever thread executes this Runnable and posts the outcome through the
 * Handler, so the Consumer runs on the Handler's thread; a thrown exception yields null.
 */
package app.async;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

public class CallableResultRunnable<T> implements Runnable
{
	public Callable<T> callable;
	public Consumer<T> callback;
	public Handler handler;

	public CallableResultRunnable(Handler handler, Callable<T> callable, Consumer<T> callback)
	{
		this.callable = callable;
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		T result = null;
		try
		{
			result = callable.call();
		} catch(Exception ignored)
		{
		}
		// Final copies let the anonymous Runnable capture them.
		final Consumer<T> callback = this.callback;
		final T resultFinal = result;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.accept(resultFinal);
			}
		});
	}
}
