package com.velnenor.trackidcommon.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Performs a binary file get request and calls a response listener upon completion.
 */
public class BinaryFileRequest extends Request<byte[]> {

    private byte[] mResponseData;
    private final Response.Listener<byte[]> mListener;

    /**
     * Construct the object for making a binary file get request.
     *
     * @param url           The url to download from.
     * @param listener      The response listener to be notified when
     *                      the requested binary data is available or an error has occurred.
     * @param errorListener The error listener.
     */
    public BinaryFileRequest(String url, Response.Listener<byte[]> listener,
            Response.ErrorListener errorListener) {
        // GET with no body; the listener receives the raw bytes.
        super(Method.GET, url, errorListener);

        mListener = listener;
    }

    /**
     * Parse the network response .
     *
     * @param response The data received from network.
     * @return The parsed data.
     */
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        Response<byte[]> ret;

        // An empty body counts as an error, so listeners never get a zero-length array.
        if (response == null || response.data == null || response.data.length == 0) {
            ret = Response.error(new ParseError(response));
        } else {
            ret = Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        return ret;
    }

    /**
     * Deliver the response of the request.
     *
     * @param response The parsed response of the network data.
     */
    @Override
    protected void deliverResponse(byte[] response) {
        //Save result locally, does nothing otherwise.
        mResponseData = response;

        // A null listener is allowed; the data is then only available through getResponseData().
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Provides the resulting data, or null if no data has been fetched.
     *
     * @return The resulting data, or null if no data has been fetched.
     */
    public byte[] getResponseData() {
        return mResponseData;
    }

    /**
     * Writes the binary response data to a temporary file.
     *
     * @param directory       The directory where the file will be stored, can be null.
     * @param filePrefix      The beginning of the temporary file name, at least 3 chars long.
     * @param fileExtension   The end of the temporary file name, will use ".tmp" if it is null.
     * @return                The temporary file containing the response data,
     *                        null if no data has been fetched or an I/O error occurs.
     */
    public File writeDataToTempFile(File directory, String filePrefix, String fileExtension) {
        File tempFile = null;
        if (mResponseData == null) {
            return null;
        }
        // File.createTempFile rejects prefixes shorter than three characters, so short or null
        // prefixes become "temp_".
        String prefix = (filePrefix == null || filePrefix.length() <= 2) ? "temp_" : filePrefix;
        String suffix = determineFileExtension(fileExtension);
        OutputStream os = null;
        try {
            // A null directory makes createTempFile use the system temp directory.
            tempFile = File.createTempFile(prefix, suffix, directory);

            os = new FileOutputStream(tempFile);
            os.write(mResponseData);
        } catch (IOException e) {
            // Any I/O failure from creating or writing the file returns null.
            tempFile = null;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e2) {
                //Do nothing, return tempFile.
            }
        }
        return tempFile;
    }

    /**
     * For example "mp3" gives ".mp3", ".mp3" stays as is, and null or "" gives ".tmp".
     */
    private String determineFileExtension(String fileExtension) {
        String ret = fileExtension;
        if (TextUtils.isEmpty(fileExtension)) {
            ret = ".tmp";
        } else if (!fileExtension.startsWith(".")) {
            ret = "." + ret;
        }
        return ret;
    }
}
