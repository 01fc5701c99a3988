package com.alteria.restapi.core;

import java.util.HashMap;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Builds the HTTP request body from the parameters in the given encoding.
 */
public interface EntityHelper {

	/**
	 * Returns a new {@link AbstractHttpEntity} to be used in the action.
	 * 
	 * @throws ServiceException
	 */
	public AbstractHttpEntity createEntity(HashMap<String, String> params,
			String encoding) throws ServiceException;
}
