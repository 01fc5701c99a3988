package com.alteria.restapi.core;

/**
 * A {@link ServiceAction} with a {@link JsonParser} that parses the result to
 * a {@link Result}
 * 
 * @param <R>
 *            {@link Result}
 */
public abstract class JsonAction<R extends Result> extends ServiceAction<R> {

	/**
	 * Builds the action with a default {@link JsonParser} that parse it to the
	 * result.
	 * 
	 * @param classResult
	 *            a {@link Result}
	 */
	public JsonAction(Class<R> classResult, String datePattern) {
		// Both constructors wire in the Gson-based JsonParser, not JacksonParser.
		super(new JsonParser<R>(classResult, datePattern));
	}

    /**
     * Builds the action with a default {@link JsonParser} that parse it to the
     * result.
     *
     * @param classResult
     *            a {@link Result}
     */
    public JsonAction(Class<R> classResult) {
        super(new JsonParser<R>(classResult));
    }
}
