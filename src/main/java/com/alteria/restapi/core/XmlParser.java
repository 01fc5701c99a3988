/*
 * Turns an XML response body into the given result class with the Simple XML framework, reading
 * the whole stream into a string first. Dates are converted through the SimpleDateFormat supplied
 * at construction, optionally after a regex rewrite set by setDateTransform. Every failure during
 * reading or mapping is wrapped in ParseResultException.
 */
package com.alteria.restapi.core;

import android.util.Log;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class XmlParser<R extends Result> implements Parser<R> {

	private final Class<R> mResultClass;
	private XmlParser<R>.MyDateTransform mDateTransform;
	private final SimpleDateFormat mSdf;

	public XmlParser(Class<R> resultClass, SimpleDateFormat sdf) {
		mResultClass = resultClass;
		mSdf = sdf;
		mDateTransform = new MyDateTransform();
	}

	@Override
	public R parse(InputStream response, Charset charset) throws ParseResultException {

		// A new Persister is built per call, and its matcher reads mDateTransform when it meets a
		// Date, so a later setDateTransform affects later parses.
		Serializer serializer = new Persister(new MyMatcher());
		try {
			String string = InputStreamUtils.toString(response, charset);
			String data = onFixData(string);
			if (ServiceAction.DEBUG)
				Log.d(tag, data);
			return serializer.read(mResultClass, data);
		} catch (Exception e) {
			throw new ParseResultException(e);
		}
	}

	/**
	 * Hook for subclasses to repair the raw text before mapping; here it returns the text
	 * unchanged.
	 */
	public String onFixData(String string) {
		return string;
	}

	/**
	 * Example: regex (\d\d):(\d\d)$ with replacement $1$2 turns a trailing +01:00 into +0100
	 * before the format parses it. Returns this so calls can be chained.
	 */
	public XmlParser<R> setDateTransform(String regularExpresion, String replacement) {
		mDateTransform = new MyDateTransform() {
			@Override
			public Date read(String string) throws Exception {
				return super.read(string.replaceAll(regularExpresion, replacement));
			}
		};
		return this;
	}

	private class MyDateTransform implements Transform<java.util.Date> {
		@Override
		public Date read(String string) throws Exception {
			return mSdf.parse(string);
		}

		@Override
		public String write(Date date) throws Exception {
			return mSdf.format(date);
		}
	}

	public class MyMatcher implements Matcher {
		@Override
		public Transform match(@SuppressWarnings("rawtypes") Class type) throws Exception {
			// Only java.util.Date gets a custom transform; returning null leaves every other type
			// to the framework's defaults.
			if (Date.class.equals(type))
				return mDateTransform;
			else
				return null;
		}
	}

	public String convertStreamToString(java.io.InputStream is) {
		String s = "";
		try {
			// The \A delimiter makes the whole stream one token; an empty stream has no token, so
			// the initial empty string is returned.
			s = new java.util.Scanner(is).useDelimiter("\\A").next();
		} catch (java.util.NoSuchElementException e) {

		}
		return s;
	}

	private static final String tag = "RestApi";

}
