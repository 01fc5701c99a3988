/*
 * Batch outcome that always reports code 200 and a null message, whatever the per-action results
 * held in mResults say.
 */
package com.alteria.restapi.core;

import java.util.List;

/**
 * The results of a {@link BatchTask}, one per action that finished.
 */
public class BatchResult implements Result {

	private final List<Result> mResults;

	public BatchResult(List<Result> results) {
		mResults = results;
	}

	@Override
	public int getCode() {
		return 200;
	}

	@Override
	public String getMessage() {
		return null;
	}
}
