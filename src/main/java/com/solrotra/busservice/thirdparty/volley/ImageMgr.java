/*
 * Creates one ImageLoader on the first call and returns that same loader from then on, backed by
 * an in-memory LruCache of bitmaps.
 */
package com.solrotra.busservice.thirdparty.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.solrotra.busservice.base.server_interface.Server;

/**
 * 全局共用的 Volley ImageLoader（与 Server 共用请求队列，内存缓存按字节计）
 */
public class ImageMgr {

    private static ImageLoader mImageLoader;

    public static ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The limit is one eighth of the maximum heap, in bytes: 256 MB of heap gives a 32 MB
            // cache.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts each bitmap by its pixel bytes to match the byte limit, for example
                    // rows of 4320 bytes × 1920 rows = 8,294,400.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
            mImageLoader = new ImageLoader(Server.getVoQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
