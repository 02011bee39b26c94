package com.brinelix.http;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends http requests for simple http GET or POST communication.
 */
public class ComHttp
{
	private static final String TAG = "FccComHttp";

	/**
	 * This class keeps the result data of a single request.
	 */
	public static class RequestResult
	{
		/**
		 * Shows the request success. Was it successfully handled by the server.
		 */
		public boolean success;
		/**
		 * Holds the binary response of the request.
		 */
		public byte[] response;
		/**
		 * On an request failure, this holds an human readable error text.
		 */
		public String errorText;
		/**
		 * The http status code (only 200 counts as successful).
		 */
		public int status;
	}

	/**
	 * Sends a request to the given url. Returns the response data on success.
	 *
	 * @param url            The full url string to send the request to.
	 * @param postData       The binary data send to the server. Make this null in case of GET.
	 * @param timeoutSeconds The connection timeout in seconds.
	 * @return The {@link RequestResult} keeps the requests result data.
	 */
	public static RequestResult sendRequest(String url, byte[] postData, int timeoutSeconds)
	{
		Log.i(TAG, "sendRequest() got called, with url:" + url);

		RequestResult result = new RequestResult();

		AndroidHttpClient httpClient = null;

		try
		{
			httpClient = AndroidHttpClient.newInstance("Brinelix Android");
			// The timeout is given in seconds and the client wants milliseconds, so 30 becomes
			// 30000. Zero or a negative value leaves the client's own connect timeout in place.
			if (timeoutSeconds > 0)
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutSeconds * 1000);

			HttpUriRequest request;

			// if we got postData, we need to write them to an inputStream-entity for the POST
			if (postData != null)
			{
				Log.i(TAG, "sendRequest() is POST, postData.length: " + postData.length);

				HttpPost httpPost = new HttpPost(url);
				request = httpPost;

				// Passing postData.length as the entity length sends a fixed Content-Length, and
				// setChunked(false) keeps the body from being sent chunked.
				InputStreamEntity inputEntity = new InputStreamEntity(new ByteArrayInputStream(postData), postData.length);
				inputEntity.setContentType("binary/octet-stream");
				inputEntity.setChunked(false);

				httpPost.setEntity(inputEntity);
			}
			else
			{
				Log.i(TAG, "sendRequest() is GET");
				request = new HttpGet(url);
			}

			HttpResponse response = httpClient.execute(request);

			StatusLine status = response.getStatusLine();
			result.status = status.getStatusCode();
			// Only exactly 200 counts as success; any other code, such as 204 or 302, takes the
			// failure path.
			result.success = status.getStatusCode() == 200;

			if (result.success)
			{
				// successful, lets read the data (if there is any)
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outStream);
				result.response = outStream.toByteArray();
				outStream.close();
			}
			else
			{
				// close the content stream (if there is any)
				if (response.getEntity() != null)
					response.getEntity().getContent().close();
				// For a failed status the error text is the server's reason phrase, and response
				// stays null.
				result.errorText = status.getReasonPhrase();
			}
		}
		catch (Exception ex)
		{
			// on exception set result to failed and return
			result.errorText = ex.getMessage();
			// status keeps whatever was set before the exception, so it stays 0 if no response
			// arrived.
			result.success = false;
			Log.w(TAG, "exception! message:" + ex.getMessage());
		}

		// This runs after both the normal and the exception path, so the client is closed either
		// way.
		if (httpClient != null)
			httpClient.close();

		Log.i(TAG, "sendRequest() done!");

		return result;
	}
}
