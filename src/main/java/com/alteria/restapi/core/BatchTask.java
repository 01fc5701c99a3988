/*
 * Runs a fixed sequence of actions one after another on the task's context with the same
 * parameters, collecting each result in the same order into one batch result and checking for
 * cancellation before each action.
 */
package com.alteria.restapi.core;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class BatchTask extends Task<BatchResult> {

	private Action<?>[] mActions;

	public BatchTask(Context context, Action<?>... actions) {
		super(context);
		mActions = actions;
	}

	public BatchTask(Context context, int id, Action<?>... actions) {
		super(context, id);
		mActions = actions;
	}

	/**
	 * Gets the actions list passed in the constructor.
	 */
	public Action<?>[] getActions() {
		return mActions;
	}

	@Override
	protected BatchResult doExecute(ServiceParam... params)
			throws ClientProtocolException, IllegalStateException, IOException,
			ServiceException {
		List<Result> results = new ArrayList<Result>();
		for (Action<?> action : mActions) {
			// Cancellation is only checked between actions, so an action already running finishes,
			// and the results gathered up to that point are still returned in the batch.
			if (isCancelled())
				break;

			// An exception from any action leaves the loop and skips the batch result, so earlier
			// results are lost along with it.
			Result result = action.execute(mContext, params);
			results.add(result);
		}

		return new BatchResult(results);
	}
}
