package com.alteria.restapi.core;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * An Action results an response from Service is a {@link Result}.
 * 
 */
public interface Action<R extends Result> {

	/**
	 * Use this to invoke a action.
	 * 
	 * @param context
	 *            the application context to peform any post/get operation from
	 *            the caller to Service.
	 * @param params
	 *            a list of parameters to be used in request to Service to start
	 *            the invoking.
	 * @return the result of invoking.
	 * @throws ClientProtocolException
	 *             Signals an error in the HTTP protocol
	 * @throws IOException
	 *             is thrown when I get a Non-2xx HTTP response
	 * @throws IllegalStateException
	 *             Signals that the JSON could not be parsed
	 * @throws ParseResultException
	 *             is thrown when the result could not be parsed.
	 * @throws ServiceConnectionException
	 *             Signals that the connection could not be created.
	 * @throws ServiceException
	 *             Default exception on Service
	 */
	public R execute(Context context, List<ServiceParam> params)
			throws ClientProtocolException, IOException, IllegalStateException,
			ParseResultException, ServiceConnectionException, ServiceException;

	/**
	 * Use this to invoke a action.
	 * 
	 * @param context
	 *            the application context to peform any post/get operation from
	 *            the caller to Service.
	 * @param params
	 *            a list of parameters to be used in request to Service to start
	 *            the invoking.
	 * @return the result of invoking.
	 * @throws ClientProtocolException
	 *             Signals an error in the HTTP protocol
	 * @throws IOException
	 *             is thrown when I get a Non-2xx HTTP response
	 * @throws IllegalStateException
	 *             Signals that the JSON could not be parsed
	 * @throws ParseResultException
	 *             is thrown when the result could not be parsed.
	 * @throws ServiceConnectionException
	 *             Signals that the connection could not be created.
	 * @throws ServiceException
	 *             Default exception on Service
	 */
	public R execute(Context context, ServiceParam... params)
			throws ClientProtocolException, IOException, IllegalStateException,
			ParseResultException, ServiceConnectionException, ServiceException;
}
