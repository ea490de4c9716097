package com.velnenor.flix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * A helper class for Bitmap caching.
 */
public class BitmapCache {

    /**
     * Stores bitmap and possible extra data.
     */
    public static class BitmapData {

        private Bitmap mBitmap;

        public BitmapData(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * Called by the framework to calculate the byte size of the bitmap data.
         * Can be overridden by sub-classes.
         *
         * @see {@link android.util.LruCache#sizeOf(Object, Object)}
         */
        protected int onCalculateByteSize() {
            // This must return bytes to match the byte limit. Subclasses that carry extra data can
            // add its size here.
            return getBitmap().getByteCount();
        }
    }

    private LruCache<Object, BitmapData> mCache;

    /**
     * Creates a new bitmap cache that sets the cache size to the specified percentage of total memory.
     */
    public BitmapCache(float percentUsedMemory) {
        // The argument is a fraction of the maximum heap, not a percentage: 0.125 with a 64 MB
        // heap gives 8388608 bytes, or 8192 kB. Bytes below a whole kB are dropped before the int
        // constructor scales back up.
        this(calculateMaxSize(percentUsedMemory) / 1024);
    }

    /**
     * Creates a new bitmap cache with specified max size (in kB).
     */
    public BitmapCache(int maxSizeKb) {
        // The limit is in bytes. maxSizeKb must stay below 2097152, or the int product wraps.
        mCache = new LruCache<Object, BitmapData>(maxSizeKb * 1024) {
            @Override
            protected int sizeOf(Object key, BitmapData value) {
                // LruCache calls sizeOf when an entry is added and again when it leaves. The value
                // must not change while the entry is cached, or LruCache rejects the inconsistent
                // total.
                return value.onCalculateByteSize();
            }
        };
    }

    /**
     * Loads a bitmap from the cache using the resource id as key.
     * If it's not available, it's loaded from resources and inserted into the cache (if possible).
     */
    public final Bitmap load(Resources res, int resId) {
        return load(res, resId, null);
    }

    /**
     * @see {@link #load(Resources, int)}
     */
    public final Bitmap load(Resources res, int resId, BitmapFactory.Options opts) {
        // The resource id is boxed to an Integer key. It shares key space with every int-keyed
        // call on this cache.
        Bitmap bitmap = get(resId);
        if (bitmap == null) {
            // A null decode result is not cached, so a failed resource is decoded again on every
            // call.
            bitmap = decodeResource(res, resId, opts);
            if (bitmap != null) {
                // An entry larger than the whole limit is evicted at once by LruCache. The decoded
                // bitmap is still returned.
                put(resId, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Gets the bitmap if it is in the cache using key as index.
     *
     * @param key the {@link java.util.Map} key
     * @return the bitmap
     * @see android.util.LruCache#get(Object)
     */
    public final Bitmap get(int key) {
        // The cast selects the Object overload. Without it the call would resolve to this method
        // and recurse.
        return get((Object) key);
    }

    /**
     * Gets the bitmap data if it is in the cache using key as index.
     *
     * @param key the {@link java.util.Map} key
     * @return the bitmap
     * @see android.util.LruCache#get(Object)
     */
    public final BitmapData getData(int key) {
        return getData((Object) key);
    }

    /**
     * Queue a bitmap in the cache with key as index.
     * @param key the {@link java.util.Map} key
     * @param bitmap the bitmap to cache
     */
    public final void put(int key, Bitmap bitmap) {
        put((Object) key, bitmap);
    }

    /**
     * Puts the bitmap in the cache with key as index if the current cache does not already contain
     * an entry with the given key.
     *
     * @param key the {@link java.util.Map} key
     * @param bitmap the bitmap to cache
     * @return true if the put was successful, false if there was another mapping for the key
     * already
     */
    public final boolean putIfAbsent(int key, Bitmap bitmap) {
        return putIfAbsent((Object) key, bitmap);
    }

    /**
     * Replaces the bitmap in the cache with given key as index.
     *
     * @param key the {@link java.util.Map} key
     * @param bitmap the bitmap
     * @return BitmapData the old mapping
     */
    public final BitmapData replace(int key, Bitmap bitmap) {
        return replace((Object) key, bitmap);
    }

    /**
     * Queue a bitmap data in the cache with key as index.
     * @param key the {@link java.util.Map} key
     * @param data the bitmap data to cache
     */
    public final void put(int key, BitmapData data) {
        put((Object) key, data);
    }

    /**
     * Puts the bitmap data in the cache with key as index if the current cache does not already contain
     * an entry with the given key.
     *
     * @param key the {@link java.util.Map} key
     * @param data the bitmap data to cache
     * @return true if the put was successful, false if there was another mapping for the key
     * already
     */
    public final boolean putIfAbsent(int key, BitmapData data) {
        return putIfAbsent((Object) key, data);
    }

    /**
     * Replaces the bitmap data in the cache with given key as index.
     *
     * @param key the {@link java.util.Map} key
     * @param data the bitmap data
     * @return BitmapData the old mapping
     */
    public final BitmapData replace(int key, BitmapData data) {
        return replace((Object) key, data);
    }

    /**
     * Checks if a bitmap is cache with the key as index.
     * @param key the {@link java.util.Map} key
     * @return true if the key exist in the map
     */
    public final boolean contains(int key) {
        return contains((Object) key);
    }

    /**
     * Removes a bitmap from the cache using key as index.
     * After a call to this method, this bitmap will no longer be managed by this cache.
     * @param key the {@link java.util.Map} key
     * @return the bitmap removed, or null if none exists
     */
    public final BitmapData remove(int key) {
        return remove((Object) key);
    }

    /**
     * Gets the bitmap if it is in the cache using key as index.
     *
     * @param key the {@link java.util.Map} key
     * @return the bitmap
     * @see android.util.LruCache#get(Object)
     */
    public final Bitmap get(Object key) {
        BitmapData data = getData(key);
        return data != null ? data.getBitmap() : null;
    }

    /**
     * Gets the bitmap data if it is in the cache using key as index.
     *
     * @param key the {@link java.util.Map} key
     * @return the bitmap
     * @see android.util.LruCache#get(Object)
     */
    public final BitmapData getData(Object key) {
        return mCache.get(key);
    }

    /**
     * Queue a bitmap in the cache with key as index.
     * @param key the {@link java.util.Map} key
     * @param bitmap the bitmap to cache
     */
    public final void put(Object key, Bitmap bitmap) {
        // Wraps the bitmap in a plain BitmapData, so its size is the bitmap's byte count only.
        put(key, new BitmapData(bitmap));
    }

    /**
     * Puts the bitmap in the cache with key as index if the current cache does not already contain
     * an entry with the given key.
     *
     * @param key the {@link java.util.Map} key
     * @param bitmap the bitmap to cache
     * @return true if the put was successful, false if there was another mapping for the key
     * already
     */
    public final boolean putIfAbsent(Object key, Bitmap bitmap) {
        return putIfAbsent(key, new BitmapData(bitmap));
    }

    /**
     * Replaces the bitmap in the cache with given key as index.
     *
     * @param key the {@link java.util.Map} key
     * @param bitmap the bitmap
     * @return BitmapData the old mapping
     */
    public final BitmapData replace(Object key, Bitmap bitmap) {
        return replace(key, new BitmapData(bitmap));
    }

    /**
     * Queue a bitmap data in the cache with key as index.
     * @param key the {@link java.util.Map} key
     * @param data the bitmap data to cache
     */
    public final void put(Object key, BitmapData data) {
        mCache.put(key, data);
    }

    /**
     * Puts the bitmap data in the cache with key as index if the current cache does not already contain
     * an entry with the given key.
     *
     * @param key the {@link java.util.Map} key
     * @param data the bitmap data to cache
     * @return true if the put was successful, false if there was another mapping for the key
     * already
     */
    public final boolean putIfAbsent(Object key, BitmapData data) {
        boolean put = false;
        // contains() goes through get(), so the check counts as a cache hit or miss and moves an
        // existing entry to most recently used.
        if (!contains(key)) {
            put(key, data);
            put = true;
        }
        return put;
    }

    /**
     * Replaces the bitmap data in the cache with given key as index.
     *
     * @param key the {@link java.util.Map} key
     * @param data the bitmap data
     * @return BitmapData the old mapping
     */
    public final BitmapData replace(Object key, BitmapData data) {
        // This inserts even when no mapping existed, and then returns null.
        return mCache.put(key, data);
    }

    /**
     * Checks if a bitmap is cache with the key as index.
     * @param key the {@link java.util.Map} key
     * @return true if the key exist in the map
     */
    public final boolean contains(Object key) {
        // LruCache holds no null values, so a non-null result means the key is present. The lookup
        // also refreshes the entry's recency.
        return mCache.get(key) != null;
    }

    /**
     * Removes a bitmap from the cache using key as index.
     * After a call to this method, this bitmap will no longer be managed by this cache.
     * @param key the {@link java.util.Map} key
     * @return the bitmap removed, or null if none exists
     */
    public final BitmapData remove(Object key) {
        return mCache.remove(key);
    }

    /**
     * Clears the cache.
     * After a call to this method, all loaded bitmaps are cleared from the cache.
     * Note that this does not actually recycle the bitmaps.
     */
    public final void clear() {
        mCache.evictAll();
    }

    /**
     * Gets the size in bytes of the loaded bitmaps.
     */
    public final int size() {
        // This is the sum of sizeOf over current entries, in bytes.
        return mCache.size();
    }

    /**
     * Gets the maximum size allowed in bytes of the map.
     */
    public final int maxSize() {
        return mCache.maxSize();
    }

    protected static int calculateMaxSize(float percentUsedMemory) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The float product is narrowed to int, and Java saturates it at Integer.MAX_VALUE. A 256
        // MB heap at 0.25 gives 67108864.
        return (int) (maxMemory * percentUsedMemory);
    }

    /**
     * Overridable so subclasses can change how a missing resource is decoded.
     */
    protected Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options opts) {
        return BitmapFactory.decodeResource(res, resId, opts);
    }
}
