/*
 * Holds the exception a multipart send declares for data too large to go in one request.
 */
package com.alteria.restapi.multipartpost;

/**
 * HTTP helpers of the multipart post.
 */
public interface IHttpHelper {

	/**
	 * Thrown when the data to send can't be sent in one request.
	 */
	public static class DataSizeException extends Exception {
		private static final long serialVersionUID = -3542215417237614561L;
	}
}
