/*
 * Sets up one process-wide Volley request queue over a certificate-pinning TLS stack, along with
 * two image loaders that share that queue: one keeps decoded bitmaps in an in-memory LRU cache and
 * the other keeps nothing. The single instance also serves as the OAuth2 authenticator and
 * forwards token lookup and invalidation to AuthenticationManager. initializeVolleyHelper must run
 * first, because the queue, authenticator and loader getters return null until the constructor has
 * filled the static fields.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.Oauth2Authenticator;
import com.android.volley.toolbox.Volley;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.volley.CertificateHashes;
import com.velnenor.trackidcommon.volley.PinningCertTrustManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class VolleyHelper implements Oauth2Authenticator {

    private static RequestQueue queue = null;
    private static VolleyHelper aHelper = null;
    private static final String LOG_TAG = "TrackId-Common" + VolleyHelper.class.getSimpleName();
    private static ImageLoader mCachedImageLoader;
    private static ImageLoader mNoCachedImageLoader;
    private static ImageCache mMemCache;
    private static ImageCache mNoMemCache;

    /**
     * Order matters here, because both caches and the queue must exist before the image loaders
     * that wrap them are built.
     */
    private VolleyHelper(Context context) {
        initCache();
        HttpStack httpStack = initHttpStack(context);
        queue = Volley.newRequestQueue(context, httpStack);
        mCachedImageLoader = new ImageLoader(queue, mMemCache);
        mNoCachedImageLoader = new ImageLoader(queue, mNoMemCache);
    }

    /**
     * Only the first call builds anything, so later calls and their contexts are ignored; there is
     * no locking, so two threads calling at once could both construct.
     */
    public static void initializeVolleyHelper(Context ctx) {
        if (aHelper == null) {
            aHelper = new VolleyHelper(ctx);
        }
    }

    public static Oauth2Authenticator getAuthenticator() {
        return aHelper;
    }

    public static RequestQueue getQueue() {
        return queue;
    }

    private static void initCache() {
        // Heap limit in kilobytes, the same unit sizeOf reports, so the cache limit and entry
        // sizes compare directly.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);

        // Introduce a cache with 1/8th of maxMemory
        final int memCacheSize = maxMemory / 8;

        // For example, a 64 MB heap limit is 65536 KB, which gives an 8192 KB bitmap cache.
        mMemCache = new LruBitmapCache(memCacheSize);
        mNoMemCache = new NoImageCache();
    }

    /**
     * create HttpStack with certificate pinning
     *
     * @param context
     * @return instance of HttpStack if success, null if failed
     */
    private HttpStack initHttpStack(Context context) {
        HttpStack httpStack = null;
        try {
            // If either TLS step throws, httpStack stays null and that null is what the
            // constructor hands to Volley.newRequestQueue.
            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManager customTrustManager = new PinningCertTrustManager(
                    CertificateHashes.getAllCerts());
            TrustManager[] tms = new TrustManager[] {
                customTrustManager };

            sslContext.init(null, tms, null);
            // This sets a static default, so it applies to every HttpsURLConnection in the process
            // that does not set its own verifier, not only to Volley's.
            HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            // The null first argument means no URL rewriter, so request URLs go out unchanged
            // through the pinned socket factory.
            httpStack = new HurlStack(null, sslContext.getSocketFactory());

        } catch (NoSuchAlgorithmException e) {
            Log.d(LOG_TAG,
                    "Failed to create HttpStack with certificate pinning, " +
                    "using default HttpStack instead.");
        } catch (KeyManagementException e) {
            Log.d(LOG_TAG,
                    "Failed to create HttpStack with certificate pinning, " +
                    "using default HttpStack instead.");
        }

        return httpStack;
    }

    /**
     * Implementation of the authenticator interface, which just calls the AuthManager
     */
    @Override
    public AuthData getAuthData(String url) throws AuthFailureError {
        // The lookup is timed and logged because it runs inside getHeaders for each authenticated
        // request.
        long start = System.currentTimeMillis();
        AuthData authData = AuthenticationManager.getInstance().getAccessData(url);
        long diff = System.currentTimeMillis() - start;
        Log.d(LOG_TAG, "GetAuthData took " + diff + " ms to complete.");
        return authData;
    }

    @Override
    public void invalidateAuthToken(String url) {
        AuthenticationManager.getInstance().invalidateAuthToken(url);
    }

    /**
     * Use this ImageLoader when you want you ImageLoader to cache in memory.
     * @return ImageLoader class which automatically decompresses images and cache in memory
     */
    public static ImageLoader getMemCacheImageLoader() {
        return mCachedImageLoader;
    }

    /**
     * Use this Image when you do not want your ImageLoader to cache in memory.
     * The loader internally still decompresses/decodes the image from server..
     * @return ImageLoader class which automatically decompresses images but does not cache in memory
     */
    public static ImageLoader getNoMemCacheImageLoader() {
        return mNoCachedImageLoader;
    }

    /**
     * getBitmap always misses, so the loader decodes every image from the network and putBitmap
     * discards the result.
     */
    private static class NoImageCache implements ImageCache {
        @Override
        public Bitmap getBitmap(String url) {
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // Do not store
        }
    }

    private static class LruBitmapCache implements ImageCache {
        private LruCache<String, Bitmap> cache;

        public LruBitmapCache(int sizeInKiloByte) {
            cache = new LruCache<String, Bitmap>(sizeInKiloByte) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are counted in whole kilobytes, so a bitmap with getByteCount
                    // 2,000,000 counts as 1953, and one under 1024 bytes counts as 0 and takes no
                    // space against the limit.
                    return value.getByteCount() / 1024;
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
