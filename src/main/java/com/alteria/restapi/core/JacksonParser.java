package com.alteria.restapi.core;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * A {@link Parser} that expects the result as a Json and parses it using
 * Jackson to a {@link Result}. If necessary, override.
 * 
 */
public class JacksonParser <R extends Result> implements Parser<R>{
	/**
	 * Parses with Jackson; the Gson fields, date pattern and exclusion strategies are kept but not
	 * used by parse.
	 */
	private Gson gson;
	private GsonBuilder gsonb = new GsonBuilder();
	private static final String tag = "JacksonParser";
	private final Class<R> mResultClass;
	private final String mPattern;
	private final ExclusionStrategy[] mExclusionStrategy;
	private R mResultObject;
    private Class<? extends Result> baseClass;

    /**
	 * Initialize
	 * 
	 * @param classResult
	 *            {@link Result} class to parse the object.
	 */
	public JacksonParser(Class<R> classResult) {
		super();
		mResultClass = classResult;
		mPattern = null;
		mExclusionStrategy = null;
        init();
	}

    /**
     * Initialize with a base class
     * @param classResult
     * @param baseClass
     * @param datePattern
     */
    public JacksonParser(Class<R> classResult, Class<? extends Result> baseClass, String datePattern) {
        super();
        mResultClass = classResult;
        this.baseClass = baseClass;
        mPattern = datePattern;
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
	public JacksonParser(Class<R> classResult, String datePattern,
			ExclusionStrategy ... exclusionStrategy) {
		super();
		mResultClass = classResult;
		mPattern = datePattern;
		mExclusionStrategy = exclusionStrategy;
        init();
	}

	/**
	 * This method is called at the end of each constructor, use this while
	 * overriding {@link JacksonParser}
	 */
	public void init() {
	}
	
	/**
	 * Does nothing in this parser.
	 * 
	 * @param type
	 *            the type definition for the type adapter
	 * @param typeAdapter
	 *            the type adapter
	 */
	public void registerTypeAdapter(Type type, Object typeAdapter) {
	}

    @Override
    public R parse(InputStream response, Charset charset)
            throws ParseResultException {

        InputStreamReader isReader = new InputStreamReader(response);

        try {
            ObjectMapper mapper = new ObjectMapper();

            // Ignoring unknown fields lets the service add fields to its response without breaking
            // parsing.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); //When trying to find property information from json but no matching field or setter is found

            JsonFactory jfactory = new JsonFactory();
            jfactory.createParser(isReader);

            Log.i(tag, "parsing result for " + mResultClass);

            Log.i(tag, "The base class type is " + this.baseClass);

            JavaType referenceType = TypeFactory.defaultInstance().constructType(baseClass != null ? baseClass : mResultClass);
            // Jackson throws here when mResultClass is not a subtype of the base type; the catch
            // below turns that into ParseResultException.
            JavaType javaType = mapper.getTypeFactory().constructSpecializedType(referenceType, mResultClass);
            Log.v(tag, "The java type is " + javaType);

            // Reads the raw stream, so Jackson works out the encoding from the bytes and the
            // charset argument plays no part.
            return mapper.readValue(response, javaType);
		} catch (Exception e) {
            Log.e(tag, "Caught exception when parsing");
            e.printStackTrace();
			throw new ParseResultException(
					e.getMessage(), e);
		}
	}

	public String convertStreamToString(InputStream is) {
		Scanner s = null;
		String string = "";
		try {
			s = new Scanner(is);
			// The "\\A" delimiter matches only at input start, so the whole stream is read as one
			// token.
			string = s.useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
		}

		return string;
	}
}
