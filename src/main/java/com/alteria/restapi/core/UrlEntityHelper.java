/*
 * Turns the parameter map into a URL-encoded form body in the given charset.
 */
package com.alteria.restapi.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the parameters as a form (application/x-www-form-urlencoded).
 */
public class UrlEntityHelper implements EntityHelper {

	@Override
	public AbstractHttpEntity createEntity(HashMap<String, String> params, String encoding) throws ServiceException {
		// Pairs follow the HashMap's iteration order, so the field order in the body is
		// unspecified; an empty map gives an empty body.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			return new UrlEncodedFormEntity(pairs, encoding);
		} catch (Exception e) {
			// An unsupported encoding name surfaces as ServiceException.
			throw new ServiceException(e);
		}
	}
}
