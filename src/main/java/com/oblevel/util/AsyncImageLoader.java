/*
 * Downloads drawables on a new thread per request and keeps them in a URL-keyed map of soft
 * references. The cache is read on the calling thread, but it is written only inside the Runnable
 * posted to the main thread, right before the callback runs.
 */
package com.oblevel.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片：有缓存时直接返回，否则返回 null，在后台线程下载，下载成功后在主线程回调。
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so the cache write and imageLoaded run on the UI thread whatever
	 * thread did the download.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		// The collector may clear a soft reference under memory pressure; get() then returns null
		// and the image is fetched again.
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		// Nothing tracks downloads in progress: two calls for the same URL before the first one
		// finishes start two downloads, and each success calls back.
		new Thread() {
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// 下载失败不回调，行里保留默认头像
				if (drawable != null) {
					handler.post(new Runnable() {
						public void run() {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					});
				}
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			// Any exception, from a malformed URL to a network failure, ends in the catch below
			// and returns null, so a failure starts no callback.
			InputStream is = new URL(url).openStream();
			Drawable d = Drawable.createFromStream(is, "src");
			is.close();
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
