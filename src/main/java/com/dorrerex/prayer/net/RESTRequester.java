/*
 * Runs one HTTP request per AsyncTask and delivers a RESTResult to a completion listener on the
 * main thread. The static GET, POST, PUT and DELETE helpers go through request, which wraps URL,
 * method and optional body in a RESTRequester and starts a RESTRequestTask. In the background that
 * task calls the private instance request method. It adds the session auth key as a header when a
 * session exists and sends any body as JSON. It then turns the response, or an exception it
 * catches, into the returned RESTResult. The listener is notified once and then released.
 */
package com.dorrerex.prayer.net;

import android.os.AsyncTask;
import android.os.Build;

import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.AuthenticatedSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RESTRequester
{
	private static final String REQUEST_METHOD_GET = "GET";
	private static final String REQUEST_METHOD_POST = "POST";
	private static final String REQUEST_METHOD_PUT = "PUT";
	private static final String REQUEST_METHOD_DELETE = "DELETE";
	/**
	 * Header name under which the session auth key is sent.
	 */
	private static final String KEY_AUTH_KEY = "authKey";

	private static final int CONNECTION_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 5000;

	/**
	 * Used as both response code and error code when a malformed URL or an IOException ends the
	 * request before a status is known.
	 */
	public static final int RESPONSE_STATUS_CODE_EXCEPTION = -1;

	private static RESTRequestTask request(String urlString, String requestMethod, String bodyString, RESTRequestCompletionListener completionListener)
	{
		RESTRequester requester = new RESTRequester(urlString, requestMethod, bodyString);
		RESTRequestTask requestTask = new RESTRequestTask(completionListener);
		// From Honeycomb on the thread pool keeps requests from queuing behind each other.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requester);
		}
		else
		{
			requestTask.execute(requester);
		}
		return requestTask;
	}
	
	public static RESTRequestTask restGET(String urlString, RESTRequestCompletionListener completionListener)
	{
		return RESTRequester.request(urlString, REQUEST_METHOD_GET, null, completionListener);
	}
	
	public static RESTRequestTask restPOST(String urlString, String bodyString, RESTRequestCompletionListener completionListener)
	{
		return RESTRequester.request(urlString, REQUEST_METHOD_POST, bodyString, completionListener);
	}
	
	public static RESTRequestTask restPUT(String urlString, String bodyString, RESTRequestCompletionListener completionListener)
	{
		return RESTRequester.request(urlString, REQUEST_METHOD_PUT, bodyString, completionListener);
	}
	
	public static RESTRequestTask restDELETE(String urlString, RESTRequestCompletionListener completionListener)
	{
		return RESTRequester.request(urlString, REQUEST_METHOD_DELETE, null, completionListener);
	}

	private String urlString;
	private String requestMethod;
	private String bodyString;

	public RESTRequester(String urlString, String requestMethod, String bodyString)
	{
		this.urlString = urlString;
		this.requestMethod = requestMethod;
		this.bodyString = bodyString;
	}
	
	public String getUrlString()
	{
		return urlString;
	}

	public void setUrlString(String urlString)
	{
		this.urlString = urlString;
	}
	
	public String getRequestMethod()
	{
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod)
	{
		this.requestMethod = requestMethod;
	}
	
	/**
	 * Exceptions do not escape this method: each catch below records the failure in the same
	 * RESTResult, which carries the URL and method from the start.
	 */
	private RESTResult request()
	{
		RESTResult result = new RESTResult(urlString, requestMethod);
		try
		{
			URL url = new URL(urlString);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			try
			{
				urlConnection.setRequestMethod(requestMethod);
				urlConnection.setUseCaches(false);
				urlConnection.setAllowUserInteraction(false);

				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
				urlConnection.setReadTimeout(READ_TIMEOUT_MS);

				// Without a session the request goes out with no authKey header.
				AuthenticatedSession session = AppState.getInstance(null).getSession();
				if (session != null)
				{
					urlConnection.setRequestProperty(KEY_AUTH_KEY, session.getAuthKey());
				}
				// A request without a body still declares an explicit zero length.
				if (bodyString == null)
				{
					urlConnection.setRequestProperty("Content-Length", String.valueOf(0));
				}
				else
				{
					// The declared length must be the encoded byte count, not the character count
					final byte[] bodyBytes = bodyString.getBytes("UTF-8");
					// For the body "é" this declares and writes 2 bytes, where the string length
					// would be 1.
					final int byteCount = bodyBytes.length;
					// Output mode and fixed-length streaming must be set before getOutputStream
					// opens the connection; fixed length streams the body instead of buffering it.
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("Content-Type", "application/json");
					urlConnection.setFixedLengthStreamingMode(byteCount);
					urlConnection.setRequestProperty("Content-Length", String.valueOf(byteCount));
					urlConnection.getOutputStream().write(bodyBytes);
				}

				// Sends the request if needed and waits for the status line; a connect or read
				// timeout surfaces here as an IOException.
				final int responseCode = urlConnection.getResponseCode();

				result.setResponseCode(responseCode);

				switch (responseCode)
				{
					// Only 200 counts as success; other 2xx codes such as 201 or 204 go down the
					// error path.
					case HttpURLConnection.HTTP_OK:
						result.setSuccessful(true);

						RESTResult.RESTSuccess successData = new RESTResult.RESTSuccess();

						String responseData = this.getResponseDataFromInputStream(urlConnection.getInputStream());

						successData.setResponseData(responseData);

						result.setSuccessData(successData);
						break;

					default:
						result.setSuccessful(false);

						// Non-200 bodies come from the error stream, which may be null; the
						// resulting null response data is handed to newRESTErrorFromJSON as is.
						responseData = this.getResponseDataFromInputStream(urlConnection.getErrorStream());

						RESTResult.RESTError restError = RESTResult.RESTError.newRESTErrorFromJSON(responseData);

						result.setErrorData(restError);

						break;
				}

			}
			finally
			{
				// Disconnect runs even after a failed read, before the catch blocks build the
				// error result.
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
		}
		catch (MalformedURLException ex)
		{
			result.setSuccessful(false);
			result.setResponseCode(RESPONSE_STATUS_CODE_EXCEPTION);

			RESTResult.RESTError restError = new RESTResult.RESTError();
			restError.setException(ex);
			restError.setErrorCode(RESPONSE_STATUS_CODE_EXCEPTION);
			restError.setMessage("Malformed URL: " + urlString);

			result.setErrorData(restError);
		}
		catch (IOException ex)
		{
			result.setSuccessful(false);
			result.setResponseCode(RESPONSE_STATUS_CODE_EXCEPTION);

			RESTResult.RESTError restError = new RESTResult.RESTError();
			restError.setException(ex);
			restError.setErrorCode(RESPONSE_STATUS_CODE_EXCEPTION);
			restError.setMessage(ex.getMessage());

			result.setErrorData(restError);
		}
		catch (Exception ex)
		{
			// Only error data is recorded here, so a response code set before the exception stays
			// in the result.
			RESTResult.RESTError restError = new RESTResult.RESTError();
			restError.setException(ex);
			restError.setErrorCode(RESPONSE_STATUS_CODE_EXCEPTION);
			restError.setMessage(ex.getMessage());

			result.setErrorData(restError);
		}
		return result;
	}

	/**
	 * Every line, the last included, gets a trailing newline, and original line endings are
	 * replaced by "\n". Returns null when there is no stream, as for a status without a body; a
	 * failed read throws, so the request is reported as failed.
	 */
	private String getResponseDataFromInputStream(InputStream in) throws IOException
	{
		if (in == null)
		{
			return null;
		}

		// Decodes with the platform default charset, which is UTF-8 on Android.
		BufferedReader inputReader = new BufferedReader(new InputStreamReader(in));
		StringBuilder inputResponse = new StringBuilder();
		String inputLine;
		while ((inputLine = inputReader.readLine()) != null)
		{
			inputResponse.append(inputLine + "\n");
		}

		inputReader.close();

		return inputResponse.toString();
	}

	public interface RESTRequestCompletionListener
	{
		public void onRequestCompleted(RESTResult result);
	}

	/**
	 * Holds only the listener; the requester to run arrives as the execute argument.
	 */
	public static class RESTRequestTask extends AsyncTask<RESTRequester, Void, RESTResult>
	{
		private RESTRequestCompletionListener completionListener;

		public RESTRequestTask(RESTRequestCompletionListener completionListener)
		{
			this.completionListener = completionListener;
		}
		
		public RESTRequestCompletionListener getCompletionListener()
		{
			return completionListener;
		}

		public void setCompletionListener(RESTRequestCompletionListener completionListener)
		{
			this.completionListener = completionListener;
		}
		
		@Override
		protected RESTResult doInBackground(RESTRequester... params)
		{
			// Only the first requester passed to execute is run.
			return params[0].request();
		}
		
		@Override
		protected void onPostExecute(RESTResult result)
		{
			// The listener is released after its single call; a cancelled task goes to onCancelled
			// instead and never notifies it.
			this.completionListener.onRequestCompleted(result);
			this.completionListener = null;
		}
	}
}
