package app.async;

import android.os.Handler;

import java.util.concurrent.Callable;

import util.ResultCallback;

public class CallableResultRunnable<T> implements Runnable
{
	public Callable<T> callable;
	public ResultCallback<T> callback;
	public Handler handler;

	public CallableResultRunnable(Handler handler, Callable<T> callable, ResultCallback<T> callback)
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
		final ResultCallback<T> callback = this.callback;
		final T resultFinal = result;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(resultFinal);
			}
		});
	}
}
