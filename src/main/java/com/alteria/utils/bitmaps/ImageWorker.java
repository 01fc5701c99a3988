/*
 * Loads go to the memory cache on the caller's thread, then on a pool thread to the disk cache,
 * then to processBitmap, whose new bitmap is stored in both layers. The pending map, checked when
 * the result is posted back to the main looper, is what lets a reused view drop stale results.
 */
package com.alteria.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads bitmaps into ImageViews: from the cache when it has them, else made off the UI thread by
 * processBitmap and set on the UI thread, unless the view has been given another URL meanwhile.
 * When no bitmap can be made the view is left as it was.
 */
public abstract class ImageWorker {

	private static final int FADE_IN_TIME_MS = 200;

	/**
	 * Daemon threads shared by every worker, so at most three loads run at once.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageWorker");
					t.setDaemon(true);
					return t;
				}
			});
	/**
	 * The URL each view waits for; only touched on the UI thread.
	 */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	protected final Context mContext;
	private ImageCache mImageCache;
	private boolean mFadeIn = true;

	protected ImageWorker(Context context) {
		// Holds the application context, not the caller's, so a worker kept in a field does not
		// retain an activity.
		mContext = context.getApplicationContext();
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, null);
	}

	/**
	 * As loadImage(url, imageView), and hides the progress bar once the load is over.
	 */
	public void loadImage(final String url, final ImageView imageView, final ProgressBar progress) {
		if (url == null) {
			// Clearing the entry makes any load still running for this view drop its result.
			pending.remove(imageView);
			hide(progress);
			return;
		}
		Bitmap cached = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
		if (cached != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			hide(progress);
			return;
		}
		pending.put(imageView, url);
		// Captured now, so a later setImageCache does not change the cache this job uses.
		final ImageCache cache = mImageCache;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = cache != null ? cache.getBitmapFromDiskCache(url) : null;
				if (bitmap == null) {
					bitmap = processBitmap(url);
					if (bitmap != null && cache != null) {
						cache.addBitmapToCache(url, bitmap);
					}
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Example: a list row asked for A, then was recycled and asked for B; when
						// A finishes, pending holds B, so A's result is dropped, progress bar
						// included.
						if (!url.equals(pending.get(imageView))) {
							return;
						}
						pending.remove(imageView);
						if (result != null) {
							setImageBitmap(imageView, result);
						}
						// The progress bar is hidden even when no bitmap could be made.
						hide(progress);
					}
				});
			}
		});
	}

	/**
	 * Makes the bitmap for a URL, or null; runs off the UI thread.
	 */
	protected abstract Bitmap processBitmap(String url);

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeIn) {
			// Fades from transparent to the bitmap over FADE_IN_TIME_MS.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME_MS);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private static void hide(ProgressBar progress) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}
}
