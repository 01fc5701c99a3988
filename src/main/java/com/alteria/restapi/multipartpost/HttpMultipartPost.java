/*
 * Builds a multipart/form-data body in memory, part by part, and posts it in one request. The add
 * methods append parts to the shared buffer in call order; send must come last and only once,
 * because it writes the closing boundary and sends everything buffered.
 */
package com.alteria.restapi.multipartpost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Posts text and byte parts as multipart/form-data with {@link HttpURLConnection}.
 */
public class HttpMultipartPost {

	private static final String LINE_END = "\r\n";

	private final String mUrl;
	/**
	 * A random boundary per instance, so it is unlikely to occur inside any part's content.
	 */
	private final String mBoundary = "----" + UUID.randomUUID().toString();
	private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
	private int mStatusCode;

	public HttpMultipartPost(String url) {
		mUrl = url;
	}

	public void addParameter(String name, String value) throws IOException {
		// A null value adds no part at all, rather than an empty one.
		if (value == null)
			return;
		write("--" + mBoundary + LINE_END);
		write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
		write("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
		write(value + LINE_END);
	}

	public void addByteParameter(String name, String fileName, byte[] data) throws IOException {
		write("--" + mBoundary + LINE_END);
		write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END);
		write("Content-Type: application/octet-stream" + LINE_END + LINE_END);
		// Raw bytes go in unencoded; only the surrounding headers pass through write.
		mBody.write(data);
		write(LINE_END);
	}

	public void send() throws IOException, IHttpHelper.DataSizeException {
		write("--" + mBoundary + "--" + LINE_END);
		byte[] body = mBody.toByteArray();
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
			// The length is known, so the connection streams the body with a fixed Content-Length.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			mStatusCode = connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	private void write(String text) throws IOException {
		mBody.write(text.getBytes("UTF-8"));
	}
}
