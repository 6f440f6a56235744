/*
 * Application subclass that exposes itself through static fields and sets up Universal Image
 * Loader once. It builds a shared loader with three worker threads and three display option sets
 * that differ only in their placeholder drawable.
 */
package com.solrolor.eservice.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solrolor.eservice.R;
import com.solrotra.busservice.controller.application.BusServiceApplication1;

/**
 * 应用入口：在BusServiceApplication1的SDK初始化之上，提供全局的app引用和图片加载器
 */
public class BaseApplication extends BusServiceApplication1 {

	public static BaseApplication app;

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	// 普通图片
	public static DisplayImageOptions options;
	// 广告图片
	public static DisplayImageOptions advOptions;
	// 头像
	public static DisplayImageOptions headOptions;

	@Override
	public void onCreate() {
		// Set before super.onCreate, so getApp already works while the parent's setup runs.
		app = this;
		super.onCreate();
		initImageLoader(this);
	}

	public static BaseApplication getApp() {
		return app;
	}

	public static Context getContext() {
		// Throws NullPointerException if called before onCreate has set app.
		return app.getApplicationContext();
	}

	private static void initImageLoader(Context context) {
		// denyCacheImageMultipleSizesInMemory keeps only one decoded size per URL in the memory
		// cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.build();
		// Skips init when the singleton is already initialized.
		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}
		options = buildOptions(R.drawable.es_img_default);
		advOptions = buildOptions(R.drawable.es_img_adv_default);
		headOptions = buildOptions(R.drawable.head3_img);
	}

	/**
	 * The same drawable serves while loading, for empty URLs and on failure. Images are cached in
	 * memory and on disk, scaled EXACTLY, and decoded as RGB_565 at 2 bytes per pixel with no
	 * alpha, so a 100x100 image takes 20000 bytes.
	 */
	private static DisplayImageOptions buildOptions(int defaultRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
