package com.alteria.restapi.core;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Parser parses the response from Service to a Result.
 * 
 */
public interface Parser<R extends Result> {

	/**
	 * Parses an {@link InputStream} got from Service.
	 * 
	 * @param response
	 * @return a Result
	 * @see ParseResultException
	 * @throws ParseResultException
	 *             if occurred an issue on parsing
	 */
	public R parse(InputStream response, Charset charset)
			throws ParseResultException;

}
