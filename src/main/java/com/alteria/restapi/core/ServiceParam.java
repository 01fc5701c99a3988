/*
 * Immutable name and value pair; the value is stored as given, unconverted and unchecked, so null
 * is accepted.
 */
package com.alteria.restapi.core;

/**
 * A named parameter of an action; its value is sent as {@link Object#toString()}.
 */
public class ServiceParam {

	private final String mName;
	private final Object mValue;

	public ServiceParam(String name, Object value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public Object getValue() {
		return mValue;
	}
}
