/*
 * A Volley request that sends an HTTP HEAD and reports only whether the status was 2xx. It carries
 * no body.
 */
package com.velnenor.trackidcommon.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Performs a HEAD request and calls a response listener upon completion.
 */
public class HeadRequest extends Request<Void> {

    private final Response.Listener<Void> mListener;

    public HeadRequest(String url, Response.Listener<Void> listener,
            Response.ErrorListener errorListener) {
        super(Method.HEAD, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        Response<Void> ret;
        // Only 2xx status codes count as success.
        if (response == null || response.statusCode < 200
                || response.statusCode > 299) {
            // Responses outside 200..299 go to the error listener as a ParseError.
            ret = Response.error(new ParseError(response));
        } else {
            // Success carries a null payload and only the cache entry parsed from the headers.
            ret = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }
        return ret;
    }

    @Override
    protected void deliverResponse(Void response) {
        // A null listener means success is silently ignored.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
