package com.alteria.restapi.core;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * A {@link Parser} that expects the result as a Json and parses it using
 * Gson to a {@link Result}. If necessary, override.
 * 
 */
public class JsonParser <R extends Result> implements Parser<R>{
	/**
	 * Built from gsonb on each parse, so type adapters registered after construction still take
	 * effect.
	 */
	private Gson gson;
	private GsonBuilder gsonb = new GsonBuilder();

	private static final String tag = "RestApi";
	
	private final Class<R> mResultClass;
	private final String mPattern;
	private final ExclusionStrategy[] mExclusionStrategy;

	/**
	 * Initialize
	 * 
	 * @param classResult
	 *            {@link Result} class to parse the object.
	 */
	public JsonParser(Class<R> classResult) {
		super();
		mResultClass = classResult;
		mPattern = null;
		mExclusionStrategy = null;
		init();
	}

	/**
	 * Initialize
	 * 
	 * @param classResult
	 *            {@link Result} class to parser the object.
	 * @param datePattern
	 *            null to use the default pattern
	 * @param exclusionStrategy
	 *            an {@link ExclusionStrategy} array
	 */
	public JsonParser(Class<R> classResult, String datePattern,
			ExclusionStrategy ... exclusionStrategy) {
		super();
		mResultClass = classResult;
		mPattern = datePattern;
		mExclusionStrategy = exclusionStrategy;
		init();
	}

    /**
     * Initialize
     *
     * @param classResult
     *            {@link Result} class to parser the object.
     * @param datePattern
     *            null to use the default pattern
     *
     */
    public JsonParser(Class<R> classResult, String datePattern) {
        super();
        mResultClass = classResult;
        mPattern = datePattern;
        mExclusionStrategy = null;
        init();
    }

    /**
	 * This method is called at the end of each constructor, use this while
	 * overriding {@link JsonParser}
	 */
	public void init() {
		// With a null pattern, Gson's default date format stays in effect.
		if(mPattern != null) {
			gsonb.setDateFormat(mPattern);
		}
		
		if(mExclusionStrategy != null) {
			gsonb.setExclusionStrategies(mExclusionStrategy);
		}
	}
	
	/**
	 * Register an object for Gson-specific type adapters. could be used to
	 * customize the parsing of types.
	 * 
	 * @param type
	 *            the type definition for the type adapter being registered
	 * @param typeAdapter
	 *            This object must implement at least one of the
	 *            {@link TypeAdapter}, {@link InstanceCreator},
	 *            {@link JsonSerializer}, and a {@link JsonDeserializer}
	 *            interfaces.
	 */
	public void registerTypeAdapter(Type type, Object typeAdapter) {
		// Must be called before parse; the adapter is picked up when parse builds the Gson
		// instance.
		gsonb.registerTypeAdapter(type, typeAdapter);
	}

	@Override
	public R parse(InputStream response, Charset charset)
			throws ParseResultException {

		try {
			gson = gsonb.create();
			
			Log.i(tag, "parsing result for " + mResultClass);
			// Decodes with the platform default charset; the charset argument is not used. Gson
			// returns null for an empty body instead of throwing.
			return gson.fromJson(onFixData(convertStreamToString(response)), mResultClass);
		} catch (Exception e) {
			// Parse errors and runtime failures alike reach the caller as ParseResultException,
			// with the cause kept.
			throw new ParseResultException(
					e.getMessage(), e);
		}
	}
	
	public String convertStreamToString(InputStream is) {
		Scanner s = null;
		String string = "";
		try {
			s = new Scanner(is);
			string = s.useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
		}
		
		return string;
	}
	
	/**
	 * Override this to fix the Json in last time of parsing.
	 * @param string full Json
	 * @return Default returns the own Json.
	 */
	public String onFixData(String string){
		return string;
	}
}
