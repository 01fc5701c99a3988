package com.alteria.restapi.core;

/**
 * Wraps the result of the {@link Action}.
 * 
 */
public interface Result {

	/**
	 * Every result exposes a code and a message, whatever its concrete type.
	 */
	public int getCode();

    public String getMessage();
}
