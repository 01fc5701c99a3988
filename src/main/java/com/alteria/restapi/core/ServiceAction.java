/*
 * Builds and sends one HTTP request per execute call and turns the response into a typed result
 * through the injected parser. Subclasses supply the base URL, the action path, the accepted
 * parameter names and a fallback result. execute filters the caller's params against those names,
 * dispatches on the configured method to doGet, doPost, doPut or doDelete, and hands the response
 * to parseResponse. Method, headers, timeout, encoding, entity helper and URL params are instance
 * settings, changed through setters before execute and read by every request helper. The static
 * DEBUG flag, once enabled, adds logging here and in the task and XML parser code.
 */
package com.alteria.restapi.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The request URL is getBaseURL() followed by getAction(), with query params appended. The parser
 * is fixed at construction, while every other setting can change between calls.
 */
public abstract class ServiceAction<R extends Result> implements Action<R>, Serializable {

	/**
	 * Starts with no baseline params, so only names passed to execute and accepted by
	 * getParamsNames are sent.
	 */
	public ServiceAction(Parser<R> parser) {
		this.parser = parser;
		init();
	}

	/**
	 * Constructor params bypass the getParamsNames filter and become the baseline that every
	 * execute call starts from.
	 */
	public ServiceAction(Parser<R> parser, ServiceParam... params) {
		this.parser = parser;
		init();
		for (ServiceParam param : params) {
			addParam(param);
		}
		// Taken after all params are added; execute copies this map back into params before each
		// request, and addParam has already dropped entries with a null name or value.
		givenParams.putAll(this.params);
	}

	/**
	 * Defaults are GET, a 60000 ms socket timeout, UTF-8 for the request encoding and response
	 * charset, URL-encoded form entities, no Accept, Content-type or User-Agent header, and no
	 * connectivity check.
	 */
	private void init() {
		params = new HashMap<String, String>();
		givenParams = new HashMap<String, String>();
		urlParams = new HashMap<String, String>();
		mHttpMethod = defaultHttpMethod;
		mTimeout = defaultTimeout;
		mAccept = null;
		mContentType = null;
		mUserAgent = null;
		mEncoding = UTF_8;
		mCustomHeaders = new HashMap<String, String>();
		mEntityHelper = defaultEntityCreator;
		mResponseCharset = charset_UTF_8;
		setCheckConnection(false);
	}

	/**
	 * URL params survive across execute calls and go into the query string for every method,
	 * including POST and PUT; values are stored via toString, a null name or value is ignored, and
	 * a repeated name replaces the earlier value.
	 */
	public void addUrlParam(ServiceParam param) {
		if (param.getName() != null && param.getValue() != null)
			urlParams.put(param.getName(), param.getValue().toString());
	}

	private void addParam(ServiceParam param) {
		if (param.getName() != null && param.getValue() != null)
			params.put(param.getName(), param.getValue().toString());
	};

	/**
	 * Varargs form; all filtering and dispatch happen in the List overload.
	 */
	final public R execute(Context context, ServiceParam... params) throws ClientProtocolException, IOException,
			IllegalStateException, ParseResultException, ServiceConnectionException, ServiceException {
		return execute(context, Arrays.asList(params));
	}

	/**
	 * Only params whose names appear in getParamsNames() are kept. If it returns null, every
	 * passed param is ignored. Null entries are skipped, and a later param with the same name
	 * overwrites an earlier one. Each call starts again from the constructor's params, so params
	 * of an earlier call are not sent again.
	 */
	public R execute(Context context, List<ServiceParam> params) throws ClientProtocolException, IOException,
			IllegalStateException, ParseResultException, ServiceConnectionException, ServiceException {
		// The check runs only after setCheckConnection(true) and fails before any param or request
		// work.
		if (mCheckConnection && isOffline(context)) {
			throw new ServiceConnectionException("Could not connect to service. Check your connection");
		}
		// Resetting to a copy keeps caller params from an earlier call out of this one and leaves
		// the constructor baseline untouched.
		this.params = new HashMap<String, String>(givenParams);
		String[] names = getParamsNames();
		if (names != null) {
			List<String> currentsNames = Arrays.asList(names);

			for (ServiceParam param : params) {
				if (param != null) {
					// Example: with names {q, page}, params q=a, x=1, q=b leave only q=b; x is
					// dropped without any error.
					if (currentsNames.contains(param.getName()))
						addParam(param);
				}
			}
		}

		HttpResponse response;
		switch (mHttpMethod) {
		case POST:
			response = doPost();
			break;
		case GET:
			response = doGet();
			break;
		case PUT:
			response = doPut();
			break;
		case DELETE:
			response = doDelete();
			break;
		// Any other method value returns null without sending a request.
		default:
			return null;
		}

		String responseCode = response.getStatusLine().toString();
		if (DEBUG)
			Log.v(tag, "Http Response Code: " + responseCode);

		// Parsing time is logged at verbose level whether or not DEBUG is on.
		Log.v(tag, "START parsing response");
		long start = Calendar.getInstance().getTimeInMillis();
		R result = parseResponse(response);
		long now = Calendar.getInstance().getTimeInMillis();
		Log.v(tag, "END parsing response. Took " + String.valueOf(now - start) + " millis");
		if (DEBUG && result != null)
			try {
				Log.v(tag, result.toString());
			} catch (Exception e) {
				Log.w(tag, "Caught except while trying to print result. " + e.getMessage());
			}

		return result;
	}

	abstract protected String getAction();

	abstract protected String getBaseURL();

	/**
	 * Whitelist for caller params in execute; null means every caller param is dropped.
	 */
	abstract protected String[] getParamsNames();

	/**
	 * Fallback that parseResponse returns when a 200 response body cannot be read or parsed.
	 */
	abstract protected R returnSuccesfullResult();

	/**
	 * The query string carries only urlParams here, because params travel in the body built by
	 * setEntity; a new client is created per request with the timeout and charset from
	 * getDefaultHttpParams.
	 */
	protected HttpResponse doPost() throws ClientProtocolException, IOException, ServiceException {
		String url = getBaseURL() + getAction();
		url = setUrlParams(url);
		Log.d(tag, "POST to " + doSafeUrl(url));
		HttpParams params = getDefaultHttpParams();
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpPost httppost = new HttpPost(url);
		setHeaders(httppost);
		setEntity(httppost);
		return httpclient.execute(httppost);
	}

	/**
	 * Same flow as doPost with a PUT request, so params again go in the body.
	 */
	protected HttpResponse doPut() throws ClientProtocolException, IOException, ServiceException {
		String url = getBaseURL() + getAction();
		url = setUrlParams(url);
		Log.d(tag, "PUT to " + doSafeUrl(url));
		HttpParams params = getDefaultHttpParams();
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpPut httppost = new HttpPut(url);
		setHeaders(httppost);
		setEntity(httppost);
		return httpclient.execute(httppost);
	}

	/**
	 * DELETE carries no body, so params join the query in setUrlParams; request headers are logged
	 * a second time when DEBUG is on.
	 */
	protected HttpResponse doDelete() throws ClientProtocolException, IOException {
		String url = getBaseURL() + getAction();
		url = setUrlParams(url);
		Log.d(tag, "DELETE to " + doSafeUrl(url));
		HttpParams params = getDefaultHttpParams();
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpDelete httpGet = new HttpDelete(url);
		setHeaders(httpGet);
		if (DEBUG) {
			Log.d(tag, "*** Request headers ***");
			Header[] requestHeaders = httpGet.getAllHeaders();
			for (Header header : requestHeaders)
				Log.d(tag, header.toString());
		}
		return httpclient.execute(httpGet);
	}

	/**
	 * As in doDelete, params are sent in the query string.
	 */
	protected HttpResponse doGet() throws ClientProtocolException, IOException {
		String url = getBaseURL() + getAction();
		url = setUrlParams(url);
		Log.d(tag, "GET to " + doSafeUrl(url));
		HttpParams params = getDefaultHttpParams();
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpGet httpGet = new HttpGet(url);
		setHeaders(httpGet);
		if (DEBUG) {
			Log.d(tag, "*** Request headers ***");
			Header[] requestHeaders = httpGet.getAllHeaders();
			for (Header header : requestHeaders)
				Log.d(tag, header.toString());
		}
		return httpclient.execute(httpGet);
	}

	/**
	 * Drops everything from the first '?' so that query values stay out of the logs; for example
	 * /path?token=x is logged as /path.
	 */
	protected String doSafeUrl(String url) {
		String[] split = url.split("\\?");
		return split.length > 0 ? split[0] : url;
	}

	private HttpParams getDefaultHttpParams() {
		HttpParams params = new BasicHttpParams();
		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		if (mEncoding != null)
			params.setParameter(HTTP_PROTOCOL_CONTENT_CHARSET, mEncoding);
		// A timeout of 0 leaves the socket timeout parameter unset instead of setting it.
		if (mTimeout != 0)
			params.setParameter(HTTP_SOCKET_TIMEOUT, mTimeout);
		return params;
	}

	/**
	 * Fixed headers are set first, and setHeader replaces existing values, so a custom header with
	 * the same name overrides them; custom entries with a null key or value are skipped.
	 */
	private void setHeaders(HttpRequestBase httpRequest) {
		if (mUserAgent != null)
			httpRequest.setHeader(HTTP_USER_AGENT, mUserAgent);
		if (mContentType != null)
			httpRequest.setHeader(HTTP_CONTENT_TYPE, mContentType);
		if (mAccept != null)
			httpRequest.setHeader(HTTP_HEADER_ACCEPT, mAccept);
		if (!mCustomHeaders.isEmpty()) {
			Set<Map.Entry<String, String>> entrySet = mCustomHeaders.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (key != null && value != null)
					httpRequest.setHeader(key, value);
			}
		}
		if (DEBUG) {
			Header[] headers = httpRequest.getAllHeaders();
			for (Header header : headers)
				Log.d(tag, "Http Header -> " + header.getName() + ": " + header.getValue());
		}
	}

	private void setEntity(HttpEntityEnclosingRequestBase httppost) throws ServiceException {
		if (mHttpMethod == HttpMethod.POST || mHttpMethod == HttpMethod.PUT) {
			// Only POST and PUT get a body, which the entity helper builds from the filtered
			// params using the request encoding.
			AbstractHttpEntity entity = mEntityHelper.createEntity(params, mEncoding);
			httppost.setEntity(entity);
			if (DEBUG) {
				try {
					String string = InputStreamUtils.toString(entity.getContent(), charset_UTF_8);
					Log.d(tag, "Http params -> " + string);
				} catch (Exception e) {
					Log.w(tag, "Http params -> Could not print post entity", e);
				}
			}
		}
	}

	/**
	 * Starts the query from urlParams and, for every method except POST and PUT, adds params,
	 * which win on a shared name. Only values are URL-encoded; names are appended as given.
	 * Example: base /a, urlParams {k=v} and GET params {q=a b} give /a?k=v&q=a+b, or the two pairs
	 * swapped, since HashMap order is not fixed.
	 */
	private String setUrlParams(String url) {
		HashMap<String, String> query = new HashMap<String, String>(urlParams);
		if (HttpMethod.POST != mHttpMethod && HttpMethod.PUT != mHttpMethod)
			query.putAll(params);
		int index = 0;
		Set<Map.Entry<String, String>> entrySet = query.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String paramName = entry.getKey();
			String paramValue = entry.getValue();
			if (index == 0) {
				// A query already present in the base URL or action is continued with '&' rather
				// than a second '?'.
				if (url.contains("?"))
					url += "&";
				else
					url += "?";
			} else {
				url += "&";
			}
			try {
				url += paramName + "=" + URLEncoder.encode(paramValue.toString(), mEncoding);
			} catch (UnsupportedEncodingException e) {
				// If the encoding name is not supported, the raw value is appended without
				// encoding.
				url += paramName + "=" + paramValue.toString();
			}
			index++;
		}
		return url;
	}

	private R parseResponse(HttpResponse response) throws ParseResultException, IllegalStateException, IOException {
		// Checks server error
		R result = null;
		try {
			// Any status other than 200 jumps to the outer catch before the body is read.
			checkServerError(response);
			try {
				InputStream is = response.getEntity().getContent();
				result = parser.parse(is, mResponseCharset);
			} catch (Exception e) {
				android.util.Log.e(tag, String.valueOf(e.getMessage()));
				result = returnSuccesfullResult();
			}
		} catch (HttpResponseException e) {
			Log.e(tag, "Caught the exception while checking for server error " + e.getMessage());
			// On an error status the body is still parsed so that the server's own code and
			// message go into the exception.
			try {
				InputStream is = response.getEntity().getContent();
				result = parser.parse(is, mResponseCharset);
				// This throw is caught by the catch just below, which throws an equivalent
				// exception built from the same result.
				throw new HttpResponseException(result.getCode(), result.getMessage());
			} catch (Exception e2) {
				// If the body did not yield a result with a message, including a null result, the
				// exception gets status 401 and checkServerError's message, whatever the real
				// status was.
				if ((result != null) && (result.getMessage() != null))
					throw new HttpResponseException(result.getCode(), result.getMessage());
				else
					throw new HttpResponseException(401, e.getMessage());
			}
		}
		return result;
	}

	protected void checkServerError(HttpResponse response) throws HttpResponseException {
		// Only exactly 200 passes; 201 or 204 also throw, with the status code attached.
		if (response.getStatusLine().getStatusCode() != HTTP_STATUS_CODE_OK) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (DEBUG)
				Log.i(tag, "ServiceResponse" + statusCode);
			throw new HttpResponseException(statusCode, "Service Response " + statusCode);
		}
	}

	/**
	 * Offline means there is no active network, or the active one is neither connected nor
	 * connecting.
	 */
	public static boolean isOffline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo == null || !netInfo.isConnectedOrConnecting());
	}

	public void setHttpMethod(HttpMethod aHttpMethod) {
		mHttpMethod = aHttpMethod;
	}

	public void setContentType(String aContentType) {
		mContentType = aContentType;
	}

	public void setAccept(String aAccept) {
		mAccept = aAccept;
	}

	/**
	 * Milliseconds, applied as the socket timeout; 0 leaves it unset.
	 */
	public void setTimeout(int aTimeout) {
		mTimeout = aTimeout;
	}

	public void setUserAgent(String aUserAgent) {
		mUserAgent = aUserAgent;
	}

	/**
	 * Stored as given; a null name or value is accepted here but skipped when headers are set.
	 */
	public void addCustomHeaders(String headerName, String headerValue) {
		mCustomHeaders.put(headerName, headerValue);
	}

	public void setResponseCharset(Charset charset) {
		mResponseCharset = charset;
	}

	/**
	 * Replaces the URL-encoded helper that setEntity uses for POST and PUT bodies.
	 */
	public void setEntityHelper(EntityHelper entityHelper) {
		mEntityHelper = entityHelper;
	}

	/**
	 * Static, so it turns on debug logging for every action, task and XML parser in the process;
	 * this method only ever sets it to true.
	 */
	public static void enableDebug() {
		DEBUG = true;
	}

	/**
	 * Params for the current call: the constructor baseline plus the accepted caller params,
	 * rebuilt by each execute.
	 */
	private HashMap<String, String> params;
	/**
	 * Constructor params only; nothing changes it after construction.
	 */
	private HashMap<String, String> givenParams;
	private HttpMethod mHttpMethod;
	/**
	 * Query-only params added by addUrlParam and never cleared.
	 */
	private HashMap<String, String> urlParams;
	private Charset mResponseCharset;
	private EntityHelper mEntityHelper;
	private String mContentType;
	private String mUserAgent;
	private String mAccept;
	private int mTimeout;
	private String mEncoding;
	private HashMap<String, String> mCustomHeaders;
	private boolean mCheckConnection;

	private final Parser<R> parser;

	private static final HttpMethod defaultHttpMethod = HttpMethod.GET;
	private static final int defaultTimeout = 60000;
	private static final String defaultEncoding = "UTF-8";
	private static final EntityHelper defaultEntityCreator = new UrlEntityHelper();

	private static final String HTTP_CONTENT_TYPE = "Content-type";
	private static final String HTTP_USER_AGENT = "User-Agent";
	private static final String HTTP_HEADER_ACCEPT = "Accept";
	private static final String HTTP_PROTOCOL_CONTENT_CHARSET = "http.protocol.content-charset";
	private static final String HTTP_SOCKET_TIMEOUT = "http.socket.timeout";
	private static final int HTTP_STATUS_CODE_OK = 200;

	private static final String UTF_8 = "UTF-8";

	public static final Charset charset_ISO_8859_1 = Charset.forName("ISO-8859-1");
	public static final Charset charset_UTF_8 = Charset.forName("UTF-8");

	private static final String defaultContentType = "application/x-www-form-urlencoded";

	private static final String tag = "RestApi";
	public static boolean DEBUG = false;
	private byte[] attachment;

	/**
	 * Off by default; when on, execute uses the Context's connectivity service to refuse requests
	 * while offline.
	 */
	public void setCheckConnection(boolean mCheckConnection) {
		this.mCheckConnection = mCheckConnection;
	}
}
