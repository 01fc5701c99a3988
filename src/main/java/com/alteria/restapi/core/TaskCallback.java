package com.alteria.restapi.core;

import android.content.Context;

/**
 * Callback interface used by the Task class. Must be implemented by clients who
 * want to modify the UI.
 */
public interface TaskCallback<R extends Result> {

	/** Operation once the task finishes successfully */
	public abstract void success(Context context, R result);

	/** Operation in case of error */
	public abstract void fail(Context context, Throwable throwable);
}
