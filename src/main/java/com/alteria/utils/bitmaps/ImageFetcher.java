/*
 * Turns a URL into a bitmap by downloading it to a file in the app's cache folder, reading only
 * the image bounds, then decoding again with a power-of-two sample size chosen from the requested
 * width and height.
 */
package com.alteria.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker that downloads images over HTTP and decodes them to about the requested size.
 */
public class ImageFetcher extends ImageWorker {

	private static final String tag = "ImageFetcher";
	private static final String HTTP_CACHE_DIR = "http";
	private static final int TIMEOUT_MS = 15000;

	private final int mImageWidth;
	private final int mImageHeight;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		File file = downloadBitmap(mContext, url);
		if (file == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * The largest power of two that keeps the decoded image at least as big as the requested size.
	 */
	private int sampleSize(int width, int height) {
		int sample = 1;
		// A non-positive requested size turns off down-sampling.
		if (mImageWidth <= 0 || mImageHeight <= 0) {
			return sample;
		}
		// Example: a 1000x800 image for 200x200 doubles to 2 (500x400), then 4 (250x200), and
		// stops because 125 is below 200, giving 4.
		while (width / (sample * 2) >= mImageWidth && height / (sample * 2) >= mImageHeight) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Downloads the URL into a file in the app's cache folder; call off the UI thread.
	 *
	 * @return the file, or null when the download failed.
	 */
	public static File downloadBitmap(Context context, String urlString) {
		File dir = new File(context.getCacheDir(), HTTP_CACHE_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, ImageCache.hashKey(urlString));
		// The thread id in the temporary name keeps two pool threads downloading the same URL from
		// writing one file.
		File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId());
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200 counts as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(tag, "Download of " + urlString + " answered " + connection.getResponseCode());
				return null;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			// The file appears under its final name only after the whole body is written; a failed
			// rename is reported as null.
			return tmp.renameTo(file) ? file : null;
		} catch (IOException e) {
			Log.w(tag, "Download of " + urlString + " failed", e);
			return null;
		} finally {
			close(in);
			close(out);
			// Removes a partial temporary file after a failure; after a successful rename it no
			// longer exists.
			tmp.delete();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Closes quietly, so cleanup in finally blocks cannot throw.
	 */
	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
