/*
 * Thrown by ServiceAction.execute when its connectivity check finds no usable network.
 */
package com.alteria.restapi.core;

public class ServiceConnectionException extends ServiceException {

	private static final long serialVersionUID = -687434233700105819L;

	public ServiceConnectionException(String detailMessage) {
		super(detailMessage);
	}

}
