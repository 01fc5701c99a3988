/*
 * Base reply type that stores a message, a numeric code and an ErrorMsg, and exposes them through
 * the Result methods getMessage and getCode; the other response classes here extend it.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.ErrorMsg;

import java.io.Serializable;

public class ApiResponse implements Result,  Serializable {
	private static final long serialVersionUID = 2574552002221757718L;
	
	private String message;
	private int code;
	private ErrorMsg error;

	@Override
	public String getMessage() {
		// Prefers the explicit message; if that is null it falls back to the error's message, and
		// returns null when both are absent.
		return message != null?message:(getError() != null ? getError().getMessage() : null);
	}
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public ErrorMsg getError() {
		return error;
	}
	public void setError(ErrorMsg error) {
		this.error = error;
	}
}
