/*
 * Adds no fields, so the reply carries only the message, code and error inherited from
 * ApiResponse.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;

import java.io.Serializable;

public class SaveMenuItemsNoteResult extends ApiResponse implements Result,  Serializable {
	private static final long serialVersionUID = -2674352523321251906L;
	
}
