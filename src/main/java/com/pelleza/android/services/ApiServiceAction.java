/*
 * Sets up REST calls to the app's server: every constructor hands a JSON parser to ServiceAction
 * and then runs init, which fixes the request defaults. Those defaults are a GET method, a JSON
 * content type and accept header, a fixed timeout, a JSON entity helper and a user agent built
 * from app and device data. getBaseURL reads the server address from AppUtils on each call, and
 * checkServerError turns any status other than 200 into an exception.
 */
package com.pelleza.android.services;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alteria.restapi.core.HttpMethod;
import com.alteria.restapi.core.JacksonParser;
import com.alteria.restapi.core.JsonEntityHelper;
import com.alteria.restapi.core.JsonParser;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceAction;
import com.alteria.restapi.core.ServiceParam;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.utils.AppUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

public abstract class ApiServiceAction<R extends Result> extends ServiceAction<R> {

	private Context context;

	private static final String tag = ApiServiceAction.class.getSimpleName();

	private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * The two class-based constructors build an anonymous JacksonParser subclass that parses into
	 * classResult, with ApiResponse as the second type and the shared date pattern.
	 */
	public ApiServiceAction(Context context, Class<R> classResult, ServiceParam... params) {
		super(
				new JacksonParser<R>(classResult, ApiResponse.class, datePattern){}, 
				params);
		
		this.context = context;
		init();
	}
	
	public ApiServiceAction(Context context,Class<R> classResult, boolean useJackson, ServiceParam... params) {
		super(
				new JacksonParser<R>(classResult, ApiResponse.class, datePattern){}, 
				params);
		this.context = context;
		init();
	}
	
	public ApiServiceAction(Context context, JsonParser<R> parser, ServiceParam... params) {
		super(
				parser, 
				params);
		this.context = context;
		init();
	}
	
	
	/**
	 * Runs from each constructor, before any subclass constructor body; the protected steps may be
	 * overridden, but an override runs while the subclass's own fields still hold their default
	 * values.
	 */
	private void init() {
		initHttpMethod();
		initContentType();		
		initAcept();
		initTimeout();
		initEntity();
		initUserAgent();
		
		this.DEBUG = true;
	}
	
	private static final int HTTP_TIMEOUT = 50000;
	
	private void initUserAgent() {
		
		// Example result: com.pelleza/<version code> (Android OS: <kernel version>, device:
		// <device>, model: <model>). On Android, os.version holds the kernel version.
		String uAgent = "com.pelleza/" + AppUtils.getAppVersionCode(context);
		final String androidVersion = System.getProperty("os.version");
		final String deviceStr = Build.DEVICE;
		final String modelStr = Build.MODEL;
		
		uAgent += " (Android OS: "+ androidVersion + ", device: " 
				+ deviceStr + ", model: " + modelStr + ")";
		
		this.setUserAgent(uAgent);
		
	}
	
	protected void initHttpMethod() {
		this.setHttpMethod(HttpMethod.GET);	
	}

	@Override
	protected String getBaseURL() {
		return AppUtils.getServerUrl(this.context);
	}
	
	protected void initTimeout() {
		this.setTimeout(HTTP_TIMEOUT);
	}
	
	protected void initContentType() {
		this.setContentType("application/json; charset=utf-8");
	}
	
	protected void initAcept() {
		this.setAccept("application/json; charset=utf-8");		
	}
	
	private void initEntity() {
		this.setEntityHelper(new JsonEntityHelper());
	}
	
	@Override
	protected R returnSuccesfullResult() {
		ApiResponse r = new ApiResponse();
		r.setCode(200);
		r.setMessage("");
		@SuppressWarnings("unchecked")
		R result = (R)r;
		
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void checkServerError(HttpResponse response)throws HttpResponseException {
		
		int statusCode = response.getStatusLine().getStatusCode();
		Log.w(tag, "ServiceResponse " + statusCode);
	
		// Only exactly 200 passes, so 201 or 204 also throw. The Code and Description headers are
		// read from their first match only and are just logged; the exception carries the status
		// code and the status line.
		if (statusCode != 200) {
			
			String code = "";
			String desc = "";
			
			Header[] codes =  response.getHeaders("Code");
			if (codes.length > 0) {
				code = codes[0].getValue();
			}
			
			Header[] descs =  response.getHeaders("Description");
			if (descs.length > 0) {
				desc = descs[0].getValue();
			}
			
			Log.i(tag, "Service code " + code);
			Log.w(tag, "Service desc " + desc);
			
			Log.i(tag, "Service code " + code);
			Log.w(tag, "Service desc " + desc);
			
			throw new HttpResponseException(
					statusCode, 
					response.getStatusLine().toString()
					);
			
		}
		
	}

	
}
