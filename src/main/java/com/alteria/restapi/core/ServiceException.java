/*
 * Checked exception for service calls; its four constructors mirror Exception's, so a lower
 * failure can be wrapped as the cause with or without a message.
 */
package com.alteria.restapi.core;

/**
 * Base of the errors raised while calling a service.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 2310476327817394815L;

	public ServiceException() {
		super();
	}

	public ServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ServiceException(String detailMessage) {
		super(detailMessage);
	}

	public ServiceException(Throwable throwable) {
		super(throwable);
	}
}
