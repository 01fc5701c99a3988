package com.alteria.restapi.core;

/**
 * Wrap methods to get or post data using HTTP.
 * 
 */
public enum HttpMethod {
	/**
	 * The four HTTP verbs a request can be sent with.
	 */
	GET, POST, DELETE, PUT
}
