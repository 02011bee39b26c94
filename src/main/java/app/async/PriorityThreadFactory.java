/*
 * Creates named threads that apply a given Android thread priority to themselves once they start
 * running.
 */
package app.async;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory
{

	public String name;
	public int priority;

	public PriorityThreadFactory(String name, int priority)
	{
		this.name = name;
		this.priority = priority;
	}

	@Override
	public Thread newThread(Runnable r)
	{
		return new PriorityThread(r, name, priority);
	}

	public static class PriorityThread extends Thread
	{
		public final int priority;

		public PriorityThread(Runnable runnable, String name, int priority)
		{
			super(runnable, name);
			this.priority = priority;
		}

		@Override public void run()
		{
			// Set inside run because Process.setThreadPriority acts on the calling thread, which
			// is this thread only after it has started.
			Process.setThreadPriority(priority);
			super.run();
		}
	}
}
