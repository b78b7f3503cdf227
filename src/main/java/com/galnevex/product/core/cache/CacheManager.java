/*
 * A lazily built single instance, created under the class lock on the first call; the context
 * argument is never used, so any context gives the same instance.
 */
package com.galnevex.product.core.cache;

import android.content.Context;

/**
 * The app's cache, one for the process.
 */
public class CacheManager {
    private static CacheManager instance;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }
}
