package com.velnenor.trackidcommon.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Oauth2Authenticator;
import com.android.volley.toolbox.StringRequest;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.AuthData;
import com.sun.jersey.spi.service.ServiceFinder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the shared Volley queue to fetch JSON and map it to T with Jackson, either by blocking the
 * caller or through ObjectReceiver. Each instance keeps the last response and error in fields, so
 * every call overwrites what the previous one left there.
 */
public class VolleyDownloader<T> {
    private static final String LOG_TAG = "VolleyDownloader";
    public static final String HEADER_X_COUNTRY_CODE = "X-Country-Code";

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_AUTHORIZATION_BEARER = "Bearer ";

    public static final String HEADER_DATE = "Date";

    private final ObjectReceiver mCallback;

    private final RequestQueue mQueue;
    private ObjectMapper mObjectMapper;
    private JSONObject mResponse = null;
    private VolleyError mError = null;

    static {
        // Runs once when the class is loaded, before any instance or ObjectMapper is created here.
        ServiceFinder.setIteratorProvider(new AndroidServiceIteratorProvider<>());
    }

    public VolleyDownloader(ObjectReceiver cb) {
        // The queue is null until VolleyHelper.initializeVolleyHelper has run. Until then every
        // download method does nothing, and the blocking ones return null.
        mQueue = VolleyHelper.getQueue();
        mCallback = cb;
        // If Jackson fails to initialise, the mapper stays null. Requests are still sent, but no
        // response is ever mapped, so results are always null.
        try {
            mObjectMapper = new ObjectMapper();
        } catch (ExceptionInInitializerError ex) {
            mObjectMapper = null;
        }
    }

    /**
     * The simplest create, call getObjectOnNewThread/getObjectOnUiThread to start download.
     */
    public VolleyDownloader() {
        this(null);
    }

    /**
     * Holds the last failure seen by this instance; a later successful call does not clear it.
     */
    public VolleyError getErrorResponse() {
        return mError;
    }

    /**
     * Usually not the best idea to use this method - only use this if you know what you are doing.
     * Use getObjectOnNewThread/getObjectOnUiThread which have non-blocking download calls instead.
     * @param url The url from which we should get the object
     * @param theClass The class or interface implemented by the object
     * @return The received object or null if an error occurred (use getErrorResponse() to investigate)
     */
    public T getObjectAndBlock(String url, Class<T> theClass) {
        return getOrPostObjectAndBlock(url, null, theClass);
    }

    /**
     * Sends a DELETE and discards the response body. On success the empty JSON object {} is mapped
     * to theClass, so a class Jackson can build from {} comes back as a default instance rather
     * than null. On failure, null is returned.
     */
    public T deleteObjectAndBlock(String url, Class<T> theClass) {
        T retVal = null;
        // Volley delivers listener callbacks on the main thread by default, so blocking the main
        // thread here means the semaphore is never released. This check only logs; it does not
        // stop the call.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.e(LOG_TAG, "Do NOT try to run getObjectAndBlock on UI-THREAD. This"
                    + " will cause a deadlock when volley tries to return the fetched data on same thread.");
        }
        if (mQueue != null) {
            // One permit: the first acquire takes it without waiting, and the second blocks until
            // one of the listeners releases it. Both listeners must release, or the caller waits
            // forever.
            final Semaphore sem = new Semaphore(1);
            AcrStringRequest request = new AcrStringRequest(
                    Request.Method.DELETE,
                    url,
                    new Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The field is written before release, so the blocked thread sees it
                            // once its acquire returns.
                            mResponse = new JSONObject();
                            sem.release();
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            // Cleared so the mapping step is skipped and null is returned.
                            mResponse = null;
                            mError = e;
                            sem.release();
                            String error = "VolleyDownloader failed: ";
                            if (e.networkResponse != null) {
                                error += "StatusCode: " + e.networkResponse.statusCode;
                                error += "\n" + new String(e.networkResponse.data);
                                error += "\n" + e.getMessage();
                            }
                            Log.w(LOG_TAG, error);
                        }
                    });
            try {
                sem.acquire();       // No wait at the start
                mQueue.add(request);
                sem.acquire();       // Wait
                if (mResponse != null) {
                    if (mObjectMapper != null) {
                        // Jackson parse and mapping failures are all IOExceptions: the result is
                        // null and mError holds the failure.
                        retVal = mObjectMapper.readValue(mResponse.toString(), theClass);
                    }
                }
            } catch (InterruptedException ex) {
                request.cancel();
                Thread.currentThread().interrupt();
                Log.d(LOG_TAG, "Download was interrupted - most likely this was done " +
                        "due to client trying to cancel this download");
            } catch (JsonParseException jex) {
                mError = new VolleyError(jex);
            } catch (JsonMappingException e) {
                mError = new VolleyError(e);
            } catch (IOException e) {
                mError = new VolleyError(e);
            }
        }
        return retVal;
    }

    /**
     * Same as getObjectAndBlock, except this can also use the JsonObject @postData as body in a POST request
     */
    public T getOrPostObjectAndBlock(String url, JSONObject postData, Class<T> theClass) {
        return getOrPostObjectAndBlock(url, postData, theClass, null);
    }

    /**
     * Same as getObjectAndBlock, except this can also use the JsonObject @postData as body in a POST request
     */
    public T getOrPostObjectAndBlock(String url, JSONObject postData,
            Class<T> theClass, String contentSubtype) {
        T retVal = null;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.e(LOG_TAG, "Do NOT try to run getObjectAndBlock on UI-THREAD. This" +
                    " will cause a deadlock when volley tries to return the fetched data on same thread.");
        }
        if (mQueue != null) {
            // Same handshake as in deleteObjectAndBlock: the first acquire is immediate, and the
            // second waits for a listener.
            final Semaphore sem = new Semaphore(1);
            // This constructor has no method argument; it sends a GET when postData is null and a
            // POST otherwise.
            AcrJsonObjectRequest request = new AcrJsonObjectRequest(
                    url,
                    postData,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mResponse = response;
                            sem.release();
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            mResponse = null;
                            mError = e;
                            sem.release();
                            String error = "VolleyDownloader failed: ";
                            if (e.networkResponse != null) {
                                error += "StatusCode: " + e.networkResponse.statusCode;
                                error += "\n" + new String(e.networkResponse.data);
                                error += "\n" + e.getMessage();
                            }
                            Log.w(LOG_TAG, error);
                        }
                    });

            // A null or empty subtype keeps JsonObjectRequest's default body content type.
            if (!TextUtils.isEmpty(contentSubtype)) {
                request.setContentSubtype(contentSubtype);
            }

            try {
                sem.acquire();       // No wait at the start
                mQueue.add(request);
                sem.acquire();       // Wait
                if (mResponse != null) {
                    if (mObjectMapper != null) {
                        retVal = mObjectMapper.readValue(mResponse.toString(), theClass);
                    }
                }
            } catch (InterruptedException ex) {
                request.cancel();
                Thread.currentThread().interrupt();
                Log.d(LOG_TAG, "Download was interrupted - most likely this was done " +
                        "due to client trying to cancel this download");
            } catch (JsonParseException jex) {
                mError = new VolleyError(jex);
            } catch (JsonMappingException e) {
                mError = new VolleyError(e);
            } catch (IOException e) {
                mError = new VolleyError(e);
            }
        }
        return retVal;
    }

    /**
     * Start to donwload data on a new thread. The data will be received with the
     * onDataReceived() callback when finished.
     * @param url The url from which we should get the object
     * @param theClass The class or interface implemented by the object
     */
    public void getObjectOnNewThread(final String url, final Class<T> theClass) {
        // With a null url or an uninitialised queue, nothing is sent and the callback never fires.
        if (mQueue != null && url != null) {
            AcrJsonObjectRequest request = new AcrJsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Listener<JSONObject>() {
                        // Stays null when the mapper is missing or parsing fails, so the receiver
                        // gets null in those cases as well as on network errors.
                        T resp = null;
                        @Override
                        public void onResponse(JSONObject response) {
                            if (mObjectMapper != null) {
                                try {
                                    resp = mObjectMapper.readValue(response.toString(), theClass);
                                } catch (IOException ioex) {
                                    Log.w(LOG_TAG, "Could not parse received JSONObject");
                                }
                            }
                            // Runs on the queue's delivery thread, which for a queue built by
                            // Volley.newRequestQueue is the main thread.
                            if (mCallback != null) {
                                mCallback.onDataReceived(resp);
                            }
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            mError = e;
                            Log.w(LOG_TAG, "VolleyError - could not download the url: " + url);
                            if (mCallback != null) {
                                mCallback.onDataReceived(null);
                            }
                        }
                    });
            mQueue.add(request);
        }
    }

    /**
     * Start to donwload data on a new thread. The data will be received with the
     * onDataReceived() callback when finished. The onDataReceived() callback will happen on the UI THREAD.
     * @param url The url from which we should get the object
     * @param theClass The class or interface implemented by the object
     */
    public void getObjectOnUiThread(final String url, final Class<T> theClass,
            final Activity activity) {
        // Also needs an activity; if any of the three is null, no request is made and the callback
        // never fires.
        if (mQueue != null && url != null && activity != null) {
            AcrJsonObjectRequest request = new AcrJsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Listener<JSONObject>() {
                        T resp = null;
                        @Override
                        public void onResponse(JSONObject response) {
                            // Mapping happens on the delivery thread; only the callback is posted
                            // to the UI thread.
                            if (mObjectMapper != null) {
                                try {
                                    resp = mObjectMapper.readValue(response.toString(), theClass);
                                } catch (IOException ioex) {
                                    Log.w(LOG_TAG, "Could not parse received JSONObject");
                                }
                            }
                            if (mCallback != null) {
                                // runOnUiThread runs the task immediately when already on the UI
                                // thread, and queues it otherwise.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallback.onDataReceived(resp);
                                    }
                                });
                            }
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            mError = e;
                            Log.w(LOG_TAG, "VolleyError - could not download the url: " + url);
                            if (mCallback != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallback.onDataReceived(null);
                                    }
                                });
                            }
                        }
                    });
            mQueue.add(request);
        }
    }

    /**
     * Post an object as JSON (postData will be written as JSON in the body of the request)
     * and return an object of type theClass from the response.
     * @param url           Destination URL to which the request will be sent.
     * @param postData      The postData to send to the server along with the request.
     * @param theClass      The type of the expected return object from the server.
     * @return The type requested from the post or null if error happed. Check
     *            log for further details.
     */
    public T postObjectAndBlock(String url, Object postData, Class<T> theClass) {
        return postObjectAndBlock(url, postData, theClass, null);
    }

    /**
     * Uses a fresh ObjectMapper for the body, so serialising works even when the instance mapper
     * failed; mapping the response still needs the instance mapper.
     */
    public T postObjectAndBlock(String url, Object postData, Class<T> theClass, String contentSubtype) {
        T retVal = null;
        ObjectMapper map = new ObjectMapper();
        try {
            String test = map.writeValueAsString(postData);
            // Anything that does not serialise to a JSON object, such as null ("null"), a list or
            // a plain string, throws JSONException here. Nothing is sent and null is returned.
            JSONObject jsonPost = new JSONObject(test);
            retVal = getOrPostObjectAndBlock(url, jsonPost, theClass, contentSubtype);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Checks the header and adds auth data to all outgoing http requests to our backend
     * @param outHeaders HashMap of the current headers
     * @throws com.android.volley.AuthFailureError
     */
    static void addAuthHeader(Map<String, String> outHeaders, String url)
            throws com.android.volley.AuthFailureError {
        // Skips silently on null headers, an empty url, no authenticator, no auth data or another
        // auth type, and the request then goes out without Authorization. Otherwise a token abc
        // gives "Bearer abc". This runs from getHeaders on a Volley network thread, so an
        // AuthFailureError from getAuthData fails that request.
        if (outHeaders != null && !TextUtils.isEmpty(url)) {
            Oauth2Authenticator authObj = VolleyHelper.getAuthenticator();
            if (authObj != null) {
                AuthData data = authObj.getAuthData(url);
                if (data != null) {
                    if (AuthData.AuthType.ADD_AUTH_TO_HEADER.equals(data.type)) {
                        outHeaders.put(HEADER_AUTHORIZATION, HEADER_AUTHORIZATION_BEARER + data.token);
                    }
                }
            }
        }
    }

    /**
     * Adds the date to a HashMap of header.
     * Note: The date header must be in RFC 822 format.
     * @param outHeaders HashMap of headers to send to our backend.
     */
    static void addDateHeader(Map<String, String> outHeaders) {
        if (outHeaders != null) {
            outHeaders.put(HEADER_DATE, Util.formatDateTimeRfc822(new Date()));
        }
    }

    /**
     * Updates the stored country code from the response header (if there is any)
     * @param inHeaders
     */
    static void updateCountryCode(Map<String, String> inHeaders) {
        if (inHeaders != null) {
            ConfigManager mngr = ConfigManager.getInstance();
            if (mngr != null) {
                String countryCode = inHeaders.get(HEADER_X_COUNTRY_CODE);
                // An absent or empty header keeps the stored code.
                if (!TextUtils.isEmpty(countryCode)) {
                    mngr.setCountryCode(countryCode);
                }
            }
        }
    }

    static void invalidateAuthToken(String url) {
        // Does nothing before VolleyHelper is initialised or for an empty url.
        if (!TextUtils.isEmpty(url)) {
            Oauth2Authenticator authObj = VolleyHelper.getAuthenticator();
            if (authObj != null) {
                authObj.invalidateAuthToken(url);
            }
        }
    }

    /**
     * Simple wrapper for StringRequest which adds all our auth headers
     *
     */
    public static class AcrStringRequest extends StringRequest {
        public AcrStringRequest(String url, Listener<String> listener, ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        public AcrStringRequest(int method, String url, Listener<String> listener,
                ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Sends only the auth header, no Date header, unlike AcrJsonObjectRequest.
            Map<String, String> retMap = new HashMap<String, String>();
            addAuthHeader(retMap, getUrl());
            return retMap;
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null) {
                // A 401 or 403 drops the cached token so the next request's getHeaders fetches a
                // new one. This request still fails with the error returned below.
                if (volleyError.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED
                        || volleyError.networkResponse.statusCode == HttpStatus.SC_FORBIDDEN) {
                    invalidateAuthToken(getUrl());
                }
            }
            return super.parseNetworkError(volleyError);
        }
    }

    /**
     * Simple wrapper for JsonObjectRequest which adds all our auth headers
     */
    public static class AcrJsonObjectRequest extends JsonObjectRequest {
        private static final String MEDIA_TYPE_APPLICATION = "application/";
        private static final String MEDIA_SUBTYPE_JSON = "json";
        private static final String CONTENT_TYPE_SUBTYPE_SUFFIX = "+" + MEDIA_SUBTYPE_JSON;
        private static final String CHARSET_UTF_8 = "UTF-8";
        private static final String CONTENT_TYPE_CHARSET = "; charset=" + CHARSET_UTF_8;

        private String mContentSubtype;

        public AcrJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                Listener<JSONObject> listener, ErrorListener errorListener) {

            super(method, url, jsonRequest, listener, errorListener);
        }

        public AcrJsonObjectRequest(String url, JSONObject jsonRequest,
                Listener<JSONObject> listener, ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
        }

        public void setContentSubtype(String contentmediaSubtype) {
            this.mContentSubtype = contentmediaSubtype;
        }

        /**
         * Check if content subtype is set. If set override the default body content type.
         */
        @Override
        public String getBodyContentType() {
            // Example: subtype "vnd.x" gives "application/vnd.x+json; charset=UTF-8". The subtype
            // is used as given, so it must not already end in "+json".
            String contentType = super.getBodyContentType();

            if (!TextUtils.isEmpty(mContentSubtype)) {
                StringBuilder subtypeBuilder = new StringBuilder();
                subtypeBuilder.append(MEDIA_TYPE_APPLICATION).append(mContentSubtype)
                        .append(CONTENT_TYPE_SUBTYPE_SUFFIX).append(CONTENT_TYPE_CHARSET);
                contentType = subtypeBuilder.toString();
            }
            return contentType;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> retMap = new HashMap<String, String>();
            addAuthHeader(retMap, getUrl());
            addDateHeader(retMap);
            return retMap;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // Try to update the stored country code (if it exist).
            if (response != null && !ListUtils.isEmpty(response.headers)) {
                // Runs on the network thread before the body is parsed, so the code is stored even
                // when the body then fails to parse as JSON.
                updateCountryCode(response.headers);
            }
            return (response == null) ? null : super.parseNetworkResponse(response);
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null) {
                // Same token invalidation on 401 or 403 as in AcrStringRequest.
                if (volleyError.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED
                        || volleyError.networkResponse.statusCode == HttpStatus.SC_FORBIDDEN) {
                    invalidateAuthToken(getUrl());
                }
            }
            return super.parseNetworkError(volleyError);
        }
    }

    /**
     * Simple wrapper for ImageRequest which adds all our auth headers and a retry policy:
     * Max 2 retries with a backoff multiplier of 2.0
     */
    public static class AcrImageRequest extends ImageRequest {
        /**
         * Volley grows the timeout by timeout × 2 on each retry: 5 s, then 15 s, then 45 s, which
         * is three attempts in all.
         */
        private static final int sIimageTimeoutMs = 5000;
        private static final int sImageMaxRetries = 2;
        private static final float sImageBackofMult = 2f;
        private Priority mPriority = Priority.LOW;

        public AcrImageRequest(String url,
                Listener<Bitmap> listener,
                int maxWidth, int maxHeight,
                Config decodeConfig,
                Priority priority,
                ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
            setRetryPolicy(
                    new DefaultRetryPolicy(sIimageTimeoutMs, sImageMaxRetries, sImageBackofMult));
            // Replaces the LOW default; getPriority decides this request's order in the queue.
            mPriority = priority;
        }

        @Override
        public Priority getPriority() {
            return mPriority;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> retMap = new HashMap<String, String>();
            addAuthHeader(retMap, getUrl());
            return retMap;
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null) {
                if (volleyError.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED
                        || volleyError.networkResponse.statusCode == HttpStatus.SC_FORBIDDEN) {
                    invalidateAuthToken(getUrl());
                }
            }
            return super.parseNetworkError(volleyError);
        }

    }

    /**
     * obj is the mapped object, or null on any failure; the cause is only available through
     * getErrorResponse.
     */
    public interface ObjectReceiver {
        public void onDataReceived(Object obj);
    }

}
