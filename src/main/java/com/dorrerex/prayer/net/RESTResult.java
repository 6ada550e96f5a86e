package com.dorrerex.prayer.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Outcome of one REST request. It is not successful until setSuccessful(true) is called, so a
 * request that fails in an unexpected way still reads as failed.
 */
public class RESTResult
{
	private String urlString;
	private String requestMethod;
	private boolean successful = false;
	private int responseCode;
	private RESTSuccess successData;
	private RESTError errorData;

	public RESTResult(String urlString, String requestMethod)
	{
		this.urlString = urlString;
		this.requestMethod = requestMethod;
	}

	public boolean isSuccessful()
	{
		return successful;
	}

	public void setSuccessful(boolean successful)
	{
		this.successful = successful;
	}

	/**
	 * The HTTP status, or RESTRequester.RESPONSE_STATUS_CODE_EXCEPTION (-1) when none was obtained.
	 */
	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public RESTSuccess getSuccessData()
	{
		return successData;
	}

	public void setSuccessData(RESTSuccess successData)
	{
		this.successData = successData;
	}

	public RESTError getErrorData()
	{
		return errorData;
	}

	public void setErrorData(RESTError errorData)
	{
		this.errorData = errorData;
	}

	/**
	 * The raw response body of a successful request.
	 */
	public static class RESTSuccess
	{
		private String responseData;

		public String getResponseData()
		{
			return responseData;
		}

		public void setResponseData(String responseData)
		{
			this.responseData = responseData;
		}
	}

	public static class RESTError
	{
		private String message;
		private Exception exception;
		private int errorCode;

		public String getMessage()
		{
			return message;
		}

		public void setMessage(String message)
		{
			this.message = message;
		}

		public Exception getException()
		{
			return exception;
		}

		public void setException(Exception exception)
		{
			this.exception = exception;
		}

		public void setErrorCode(int errorCode)
		{
			this.errorCode = errorCode;
		}

		/**
		 * Reads the server's error envelope {"result":n,"entity":{"error_messages":[...]}} from an
		 * error body. The body may be null, empty or not JSON at all (an HTML error page); then the
		 * message stays null, so the caller falls back to the HTTP status text, and the error code
		 * is -1. Never returns null.
		 */
		public static RESTError newRESTErrorFromJSON(String json)
		{
			RESTError restError = new RESTError();
			restError.setErrorCode(RESTRequester.RESPONSE_STATUS_CODE_EXCEPTION);
			try
			{
				ErrorGsonQuery query = new Gson().fromJson(json, ErrorGsonQuery.class);
				if (query != null)
				{
					restError.setErrorCode(query.getResult());
					if (query.entity != null && query.entity.error_messages != null)
					{
						restError.setMessage(query.getError(query.entity.error_messages));
					}
				}
			}
			catch (JsonParseException ex)
			{
				restError.setException(ex);
			}
			return restError;
		}
	}

	private static class ErrorGsonQuery extends BaseGsonQuery
	{
		private static class ErrorEntity
		{
			String[] error_messages;
		}

		ErrorEntity entity;
	}
}
