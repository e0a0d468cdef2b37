/*
 * Loads network images into ImageViews. loadBitmap records which address each view last asked for
 * and shows a cached bitmap if one is still held; otherwise it shows the default image while one
 * of three shared pool threads downloads the image. The result is cached and handed to the main
 * thread, which sets it only if the view still wants that address.
 */
package com.mirebex.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mirebex.network.NetworkManager;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示默认图，后台下载后缓存在内存中并显示
 */
public class BitmapManager {

	/**
	 * Soft references let the system reclaim cached bitmaps under memory pressure; a cleared entry
	 * is downloaded again.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/** 每个ImageView最后请求的地址，复用的列表行只显示自己的图片 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Bitmap defaultBmp;
	private Handler handler = new Handler(Looper.getMainLooper());

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	/**
	 * 加载图片：内存中有则直接显示，否则显示默认图并在后台下载
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = NetworkManager.getNetBitmap(url);
				// A failed download leaves the default image and caches nothing, so the next
				// request retries.
				if (bmp == null)
					return;
				cache.put(url, new SoftReference<Bitmap>(bmp));
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}
}
