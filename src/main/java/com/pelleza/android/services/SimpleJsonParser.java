/*
 * Extends JsonParser only to pass the result class through and log a fixed info line on each
 * construction.
 */
package com.pelleza.android.services;

import android.util.Log;

import com.alteria.restapi.core.JsonParser;
import com.alteria.restapi.core.Result;

public class SimpleJsonParser<R extends Result> extends JsonParser<R> {

	private static final String tag = SimpleJsonParser.class.getSimpleName();
	
	public SimpleJsonParser(Class<R> classResult) {
		super(classResult);
		Log.i(tag, "registro");
	}

}
