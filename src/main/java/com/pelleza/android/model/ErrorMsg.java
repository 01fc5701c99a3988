/*
 * Serializable holder of one error message string, which can be given to the constructor or set
 * later and read back unchanged.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class ErrorMsg implements Serializable {

	private static final long serialVersionUID = -816739455200133480L;

	private String message;

	public ErrorMsg() {
	}

	public ErrorMsg(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
