package com.alteria.restapi.core;

/**
 * ParseResultException is thrown when an error is occured on parsing the result
 * from Service.
 * 
 */
public class ParseResultException extends ServiceException {
	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -687434233700105819L;

	public ParseResultException() {
		super();
	}

	public ParseResultException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ParseResultException(String detailMessage) {
		super(detailMessage);
	}

	public ParseResultException(Throwable throwable) {
		super(throwable);
	}
}
