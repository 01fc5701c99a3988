/*
 * API response for login whose access_token key fills authToken, read through getAuthToken; the
 * other fields come from ApiResponse.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LoginResult extends ApiResponse implements Result, Serializable {

	private static final long serialVersionUID = 6386734254123009823L;

	@JsonProperty("access_token")
	private String authToken;

	public String getAuthToken() {
		return authToken;
	}
}
