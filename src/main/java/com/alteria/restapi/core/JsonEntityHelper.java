/*
 * Turns the parameter map into a JSON object string and wraps it as a request body in the given
 * encoding.
 */
package com.alteria.restapi.core;

import java.util.HashMap;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends the parameters as one JSON object of strings.
 */
public class JsonEntityHelper implements EntityHelper {

	@Override
	public AbstractHttpEntity createEntity(HashMap<String, String> params, String encoding) throws ServiceException {
		try {
			return new StringEntity(new JSONObject(params).toString(), encoding);
		} catch (Exception e) {
			// Any failure, such as an unknown encoding, surfaces as ServiceException.
			throw new ServiceException(e);
		}
	}
}
