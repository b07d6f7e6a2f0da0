/*
 * Holds one process-wide Volley request queue and image loader, both built on the application
 * context the first time getInstance is called. Every outgoing URL is passed through
 * ApiConstants.redirect before the HTTP stack opens it. Decoded bitmaps are kept in an in-memory
 * LRU cache sized in bytes. Callers add requests under their own tag or the fixed "App" tag, and
 * cancelRequests later drops every request carrying that tag.
 */
package com.baidu.android.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.diting.constant.ApiConstants;

/**
 *         <p>
 *         网络请求管理类
 *         该类提供懒加载单例模式，负责管理程序中所有的网络请求
 *         该类同时提供对请求队列的添加(addRequest以及addTaggedRequest)和取消(cancelRequests)操作
 *         </p>
 */

public class VolleyManager {

    private RequestQueue requestQueue;
    private static VolleyManager instance;
    private ImageLoader imageLoader;

    /**
     * Static, yet assigned in the constructor; it keeps the application context rather than the
     * caller's, so the singleton does not hold on to an activity.
     */
    private static Context appContext;

    /**
     * Constructor for VolleyManager. This method sets an application context
     * (a context that continues to exist without destroying) and creates a
     * RequestQueue and an ImageLoader using this context
     * @param context
     */
    private VolleyManager(Context context) {
        appContext = context.getApplicationContext();
        // The UrlRewriter runs for each request before the connection is opened, so whatever
        // ApiConstants.redirect returns is the address actually fetched.
        requestQueue = Volley.newRequestQueue(appContext, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return ApiConstants.redirect(originalUrl);
            }
        }));
        // Image requests go through the same queue, so they share its threads and its URL
        // rewriting.
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    /**
     * Implement lazy loaded singleton VolleyManager
     * @param context the context to be applied
     * @return the instance of VolleyManager
     */
    public static synchronized VolleyManager getInstance(Context context) {

        // The synchronized method makes this check-and-create atomic; the context is used only on
        // the first call and ignored afterwards.
        if (instance == null) {
            instance = new VolleyManager(context);
        }

        return instance;
    }

    /**
     * Return the application's request queue
     * @return the application's queue
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Return the application's image loader
     * @return the application's image loader
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Add a request to the application's queue, using "App" as tag name
     * @param request the request to be added
     * @param <T> generic type parameter
     */
    public <T> void addRequest(Request<T> request) {
        // A fixed tag lets cancelRequests("App") drop every request added here at once; Volley
        // compares tags by reference, and the interned literal is the same object each time.
        request.setTag("App");
        getRequestQueue().add(request);
    }

    /**
     * Add a request to the application's queue with given tag
     * @param tag the tag name of the request
     * @param request the request to be added
     * @param <T> generic type parameter
     */
    public <T> void addTaggedRequest(Object tag, Request<T> request) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * Cancel all requests with the given tag
     * @param tag the tag name of the requests
     */
    public void cancelRequests(Object tag) {
        // Cancels queued and running requests whose tag is this same object; a tag never used
        // cancels nothing.
        getRequestQueue().cancelAll(tag);
    }

    /**
     *         <p>
     *         BitmapCache保存网络请求获取的Bitmap格式图片,用于ImageLoader的图片加载功能
     *         </p>
     */
    public class BitmapCache implements ImageLoader.ImageCache {

        private LruCache<String, Bitmap> cache;

        /**
         * constructor for BitmapCache, just creates a new cache of max size 10MB
         */
        public BitmapCache() {
            // The limit is in the units sizeOf returns, which are bytes here, so up to 10,485,760
            // bytes of pixels are held before the least recently used bitmap is evicted.
            cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return getBitmapSize(key, bitmap);
                }

                /**
                 * Return the size of the given Bitmap image
                 * @param key String object to be applied here (key of the bitmap)
                 * @param bitmap Bitmap object to be applied here
                 * @return the size of the image, in Bytes
                 */
                protected int getBitmapSize(String key, Bitmap bitmap) {
                    // Row stride times height: a 100x100 ARGB_8888 bitmap has 400 row bytes and
                    // counts as 40,000.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }

    }

}
