/*
 * Keeps byte arrays in memory under string keys in an LRU cache capped at one eighth of the heap
 * limit, counted in KB. load() must run before addFile or getFile.
 */
package com.d3a.defs;

import android.support.v4.util.LruCache;

public class LruCacheManager {
    private LruCache<String,byte[]> mCache;
    public void load()
    {
        // Example: a 256 MB heap limit gives 262144 KB, so cacheSize is 32768 KB.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        Defs.vlog(maxMemory+"kb");
        int cacheSize = maxMemory /8;
        mCache = new LruCache<String,byte[]>(cacheSize){
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Sizes are counted in KB to match cacheSize; arrays under 1024 bytes count as 0
                // and so never push the cache toward eviction.
                return value.length / 1024;
            }
        };
    }

    public void addFile(String key,byte[] file)
    {
        // Putting an existing key replaces its entry; LruCache throws NullPointerException for a
        // null key or value.
        mCache.put(key, file);
    }

    public byte[] getFile(String key)
    {
        // Returns null when the key was never added or has been evicted, and a hit marks the entry
        // as most recently used.
        return mCache.get(key);
    }

}
