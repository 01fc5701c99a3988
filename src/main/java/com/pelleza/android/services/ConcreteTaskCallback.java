/*
 * Implements TaskCallback with empty success and fail bodies, so both outcomes are ignored unless
 * a subclass overrides them.
 */
package com.pelleza.android.services;

import android.content.Context;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;

public class ConcreteTaskCallback <R extends Result> implements TaskCallback<R> {

	@Override
	public void success(Context context, R result) {

	}

	@Override
	public void fail(Context context, Throwable caught) {

	}

}
