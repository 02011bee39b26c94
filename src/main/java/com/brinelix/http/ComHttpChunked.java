package com.brinelix.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Chunked http connection, used to stream binary data to or from a server.
 */
public class ComHttpChunked
{
	private static final String TAG = "FccComHttpChunked";

	/**
	 * Holds the status information of one read or send request.
	 */
	public static class RequestResult
	{
		/**
		 * Holds the error text. Null on success.
		 */
		public String errorText = null;
		/**
		 * Shows the request success.
		 */
		public boolean success = false;
		/**
		 * Keeps read bytes.
		 */
		public byte[] read = null;
	}

	/**
	 * Reads the input stream in the background and collects the data in a buffer.
	 */
	public static class StreamReader implements Runnable
	{
		public InputStream input;
		public boolean finished = false;
		public String errorText = null;
		public ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		public StreamReader(InputStream stream)
		{
			input = stream;
		}

		@Override
		public void run()
		{

			int numRead;
			byte[] read = new byte[1024];

			while (!finished)
			{
				try
				{
					// This reads at most what is available and at most the 1024-byte array, but
					// always at least 1 byte. That makes read() block for data instead of looping
					// on zero-length reads. With 0 available it asks for 1 byte; with 3000
					// available it asks for 1024.
					int avail = Math.max(1, Math.min(input.available(), read.length));
					numRead = input.read(read, 0, avail);

					// This locks the same monitor that read() takes with synchronized (reader), so
					// a drain and reset never interleave with a write into buffer.
					synchronized (this)
					{
						if (numRead < 0)
						{
							finished = true;
							return;
						}

						if (numRead > 0)
							buffer.write(read, 0, numRead);
					}
				}
				catch (IOException ex)
				{
					Log.i(TAG, "reading got us an io-exceptoin:" + ex);
					// This ends the loop; read() reports errorText only once the collected buffer
					// has been drained.
					synchronized (this)
					{
						finished = true;
						errorText = ex.getMessage();
					}
				}
			}
		}
	}

	// internal async reader stuff
	public StreamReader reader = null;

	/**
	 * Shows, if should block for read, or perform async reading, or subsequent calls to {@link #read()} checks for
	 * remaining data. Defaults to true.
	 */
	public boolean blockOnRead = true;

	public HttpURLConnection httpConnection = null;

	/**
	 * Creates the instance. No network connection is established here.
	 */
	public ComHttpChunked()
	{
		Log.i(TAG, "ComHttpChunked::constructor called");
	}

	/**
	 * Disconnects the http connection.
	 */
	public void close()
	{
		Log.i(TAG, "close()");
		// Only call this after initialiseHttpClient has created the connection.
		httpConnection.disconnect();
	}

	/**
	 * Initializes the chunk connection.
	 *
	 * @param url            The url to connect to.
	 * @param timeoutSeconds The read timeout in seconds, used when not posting.
	 * @param postRequests   Shows, if we want to use POST, i.e. send data instead of reading it.
	 * @return True, if successfully connected at all.
	 */
	public boolean initialiseHttpClient(String url, int timeoutSeconds, boolean postRequests)
	{
		Log.i(TAG, "initialiseHttpClient() got called, with url:" + url + ", timeout:" + timeoutSeconds + " and post:" + postRequests);

		// create url object.
		URL theURL;
		try
		{
			theURL = new URL(url);
		}
		catch (MalformedURLException e)
		{
			String msg = e.getMessage();
			Log.w(TAG, msg);
			return false;
		}

		// open connection.
		try
		{
			httpConnection = (HttpURLConnection) theURL.openConnection();
			// The connect timeout is always 5 seconds; timeoutSeconds only sets the read timeout.
			httpConnection.setConnectTimeout(5000);
		}
		catch (IOException e)
		{
			String msg = e.getMessage();
			Log.w(TAG, msg);
			return false;
		}

		if (postRequests)
			httpConnection.setDoOutput(true); // we need to have the output stream opened
		else
		{
			// get response: open an stream of the response
			httpConnection.setDoInput(true);
			// For HttpURLConnection, a read timeout of 0 means waiting without limit.
			httpConnection.setReadTimeout(timeoutSeconds * 1000);
		}

		// we need chunking for this transfer.
		httpConnection.setChunkedStreamingMode(0);

		// connect, and start the async reader if not blocking on read.
		try
		{
			httpConnection.connect();
			// The background reader starts only for non-POST use with blockOnRead already false,
			// so set blockOnRead before this call. Non-blocking read() relies on reader having
			// been created here.
			if (postRequests == false && blockOnRead == false)
			{
				InputStream in = httpConnection.getInputStream();
				reader = new StreamReader(in);
				new Thread(reader).start();
			}
		}
		catch (IOException e)
		{
			String msg = "httpConnection.getInputStream(), ex:" + e.toString();
			Log.w(TAG, msg);
			return false;
		}

		return true;
	}

	/**
	 * Reads the received binary data. With {@link #blockOnRead} set it blocks until data arrives, otherwise it
	 * returns what the async reader collected so far (read stays null if nothing arrived). It only fails if the
	 * stream has ended or any other error happens.
	 *
	 * @return Returns the result holding the read data.
	 */
	public RequestResult read()
	{
		Log.i(TAG, "read()");

		// this is the return data.
		RequestResult res = new ComHttpChunked.RequestResult();

		// The non-blocking path never touches the connection, only the bytes the reader thread has
		// collected.
		if (blockOnRead == false)
		{
			// we only copy the available bytes and return immediately.
			// here we try to steal the current buffer from the actual reader to avoid data collision!
			synchronized (reader)
			{
				// copy the transmitted data
				byte[] read = reader.buffer.toByteArray();
				// reset internal buffer.
				reader.buffer.reset();

				// and assign new read data
				if (read.length > 0)
					// set the returned read data.
					res.read = read;
				else if (reader.finished)
				{
					// on the end!
					res.success = false;
					// errorText is null when the stream simply ended, and holds the exception
					// message when reading failed.
					res.errorText = reader.errorText;
					return res;
				}

				// return the current status of successfully read data.
				if (res.read != null)
					Log.i(TAG, "read() len:" + res.read.length);
				// success with read left null means that nothing new has arrived yet but the
				// stream is still open.
				res.success = true;
				return res;
			}
		}

		try
		{
			InputStream in = httpConnection.getInputStream();

			// receive/ wait for first block of data
			int first = in.read();
			if (first == -1)
			{
				// end of stream, we cancel
				res.success = false;
				// and return
				return res;
			}
			else
			{
				// this where we store the bytes, prefixing with the first byte.
				byte[] read;

				// once we got that, use available to reduce array if we can.
				int count = 1 + in.available();
				// The array holds the first byte plus whatever is already available. With 9 bytes
				// available it is 10 long, so up to 9 more bytes go from index 1.
				read = new byte[count];
				res.read = read;
				read[0] = (byte) first;

				// and now read all!
				int numRead = in.read(read, 1, count - 1);
				// With nothing available, count - 1 is 0 and read returns 0, so a single byte is
				// returned.
				if (numRead == -1)
				{
					// end of stream, we cancel
					res.success = false;
					// and return
					return res;
				}

				// keep only the bytes that were received
				res.read = Arrays.copyOf(read, 1 + numRead);
				res.success = true;
				// and return
				return res;
			}
		}
		catch (IOException ex)
		{
			Log.e(TAG, "exception on blocked read:" + ex.getMessage());
			res.errorText = ex.getMessage();
			res.success = false;
			return res;
		}
	}

	/**
	 * Sends some binary data.
	 *
	 * @param postData - The binary data send to the server.
	 * @return The result; success shows if all was able to be sent and flushed.
	 */
	public RequestResult sendRequest(byte[] postData)
	{
		Log.i(TAG, "sendRequest() got called, with postData.length:" + postData.length);

		RequestResult result = new RequestResult();

		try
		{
			// This needs a connection initialised with postRequests true. Each call writes one
			// piece to the chunked body, and the flush pushes it out.
			httpConnection.getOutputStream().write(postData);
			httpConnection.getOutputStream().flush();
			result.success = true;
		}
		catch (Exception ex)
		{
			// on exception set result to failed and return
			result.errorText = ex.getMessage();
			result.success = false;
			Log.w(TAG, "exception! message:" + ex.getMessage());
		}

		Log.i(TAG, "sendRequest() done!");

		return result;
	}
}
