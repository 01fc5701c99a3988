/*
 * Reads a stream to its end in 4096-byte chunks and decodes all the bytes once at the end, so a
 * multi-byte character split across chunks stays intact; the stream is not closed here.
 */
package com.alteria.restapi.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class InputStreamUtils {

	private InputStreamUtils() {
	}

	public static String toString(InputStream in, Charset charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return new String(out.toByteArray(), charset);
	}
}
