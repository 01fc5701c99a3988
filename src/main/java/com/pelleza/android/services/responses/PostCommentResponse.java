package com.pelleza.android.services.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alteria.restapi.core.Result;

/**
 * Does not extend ApiResponse: message is always null and code always 0.
 */
public class PostCommentResponse implements Result {

	
	@JsonProperty("id")
	private String id;

	@Override
	public String getMessage() {
		// Nothing to do here
		return null;
	}

	@Override
	public int getCode() {
		// Nothing to do here
		return 0;
	}

}
