/*
 * Sets up the global Universal Image Loader instance once, the first time getInstance is called.
 * The constructor picks a directory from the "image_cache" storage, preferring the primary
 * directory and falling back to the secondary one. It builds an LRU disk cache capped at 100 MB
 * (104,857,600 bytes) and 1000 files with MD5-derived file names, plus a 2 MB memory cache, three
 * loader threads and newest-first task order. getImageLoader then hands out the library's global
 * loader, which the constructor has already initialized.
 */
package com.baidu.diting.bootloader;

import android.content.Context;

import com.baidu.android.debug.StopWatch;
import com.baidu.android.storage.IStorage;
import com.baidu.android.storage.StorageFactory;
import com.daldato.dxbb.DuphoneApplication;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class ImageLoaderManager {

    /**
     * Field initializers run before the constructor body, so the application context is ready when
     * the storage lookup below uses it.
     */
    private Context context = DuphoneApplication.getInstance();
    private IStorage storage;

    /**
     * Holder class: the JVM initializes it, and so runs the constructor, exactly once, on the
     * first access from getInstance.
     */
    private static class SingletonFactory {
        private static ImageLoaderManager instance = new ImageLoaderManager();
    }

    public static ImageLoaderManager getInstance() {
        return SingletonFactory.instance;
    }

    private ImageLoaderManager() {
        StopWatch sw = new StopWatch();
        sw.getElapsedTime();

        storage = StorageFactory.getStorage(context, "image_cache");
        File file = storage.getPrimaryDirectory();
        // Fall back to the secondary storage directory when the primary one is unavailable.
        if (file == null) {
            file = storage.getSecondaryDirectory();
        }

        // Size- and count-limited disk cache in the storage directory; when it cannot be opened,
        // the builder falls back to its default cache with the limits below.
        DiskCache diskCache = null;
        try {
            // The null second argument means no reserve directory; an IOException here means the
            // cache directory could not be opened.
            diskCache = new LruDiskCache(file, null, new Md5FileNameGenerator(), 100 * 1024 * 1024, 1000);
        } catch (IOException e) {
            diskCache = null;
        }

        //Initialise universal image loader configuration.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCache(diskCache)
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(1000)
                .build();
        // getImageLoader is an instance method, so any caller must first go through getInstance,
        // which guarantees this init has already run.
        ImageLoader.getInstance().init(config);

        sw.getLapTime();
        sw.stop();
    }

    public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }
}
