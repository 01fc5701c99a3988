/*
 * Caches bitmaps in a memory cache shared by every instance, its keys prefixed with the instance's
 * name, and in one disk folder per name with PNG files named by hashKey, which ImageFetcher also
 * uses for downloads.
 */
package com.alteria.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept under a cache name: in memory (one cache for all names, an eighth of the heap at
 * most) and on disk in the app's cache folder, in a folder of that name.
 */
public class ImageCache {

	private static final String tag = "ImageCache";

	/**
	 * Capacity and sizes are in kilobytes: with a 64 MB heap the budget is 8192 KB, and each
	 * bitmap counts its byte size over 1024, never less than 1.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	private final String mName;
	private final File mDiskCacheDir;

	public ImageCache(Context context, String uniqueName) {
		mName = uniqueName;
		mDiskCacheDir = new File(context.getCacheDir(), uniqueName);
	}

	Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(mName + ":" + key);
	}

	/**
	 * Reads the disk copy; call off the UI thread.
	 */
	Bitmap getBitmapFromDiskCache(String key) {
		File file = new File(mDiskCacheDir, hashKey(key));
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * Keeps the bitmap in memory and writes it to disk; call off the UI thread.
	 */
	void addBitmapToCache(String key, Bitmap bitmap) {
		memoryCache.put(mName + ":" + key, bitmap);
		File file = new File(mDiskCacheDir, hashKey(key));
		// The memory entry is kept even when the disk write is skipped; an existing file is never
		// rewritten.
		if (file.exists() || (!mDiskCacheDir.isDirectory() && !mDiskCacheDir.mkdirs())) {
			return;
		}
		// Writes to a per-thread temporary name and renames only after compress and close succeed,
		// so a reader never sees a half-written file; the finally removes any leftover.
		File tmp = new File(mDiskCacheDir, file.getName() + "." + Thread.currentThread().getId());
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.close();
				out = null;
				tmp.renameTo(file);
			}
		} catch (IOException e) {
			Log.w(tag, "Could not write " + key + " to the disk cache", e);
		} finally {
			ImageFetcher.close(out);
			tmp.delete();
		}
	}

	/**
	 * A file name for a key (an URL).
	 */
	static String hashKey(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Zero-padded 32-digit hex MD5; the hashCode fallback only runs if MD5 or UTF-8 is
			// unavailable.
			return String.format("%032x", new BigInteger(1, md.digest(key.getBytes("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		} catch (IOException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
