/*
 * Fetches the content for a URI and hands it to a callback, using a local asset when one exists
 * and otherwise an HTTP request. It also reads a whole stream into a JSONObject and hashes a
 * string to lowercase hex. The fetch and JSON helpers catch their own failures, so callers see
 * problems only through handleError or a null result.
 */
package com.brilavex.teleport.sdk.utility;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.json.JSONObject;

public class Utility {
	private static final String TAG = "Utility";
	private static final int BUFFER_READ_SIZE = 1024;
	
	public interface ReceivedStreamHandler {
		public void handleError(String message);
		public void handleInputStream(InputStream is);
	}

	/**
	 * A URI that cannot be parsed or opened is reported through handleError, and the method
	 * returns at once. The connection is disconnected right after handleInputStream returns, so
	 * the handler must finish reading before it returns. A 2xx reply that ends on a different host
	 * calls neither handler method.
	 */
	public static void retrieveFromUri(String uri, ReceivedStreamHandler handler) {
		// Static behavior: no need for state
		URL url;
		HttpURLConnection httpConn;
		
		try {
			url = new URL(uri);
			httpConn = (HttpURLConnection) url.openConnection();
		} catch(Exception e) {
			Log.e(Utility.TAG, "uri invalid; " + e.getMessage());
			handler.handleError(e.getMessage());
			return;
		}
		
		// When a local asset exists for this URI, it is used and no network request is made.
		InputStream is = LocalAssetRepository.getInstance().getLocalAsset(uri);
		if (is == null) {		
			try {
				httpConn.connect();
				int httpResponse = httpConn.getResponseCode();
	
				if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_MULT_CHOICE) {
					URL connectedUrl = httpConn.getURL();
					// Original hosts don't match - the request has been redirected
					if (!url.getHost().equals(connectedUrl.getHost())) {
						Log.w(TAG, "HTTP redirection! Igonring response.");	
					} else {
						is = httpConn.getInputStream();	
					}
				} else {
					final String error = "got bad http response " + httpResponse;
					Log.w(Utility.TAG, error);
					handler.handleError(error);
	            }
			} catch (Exception e) {
				Log.e(Utility.TAG, "connection error; " + e.getMessage());
				handler.handleError(e.getMessage());
			}	
		}
		
		if(is != null) {
			handler.handleInputStream(is);
		}

		httpConn.disconnect();
	}

	/**
	 * Reads with the platform default charset until read returns -1, then parses the text. Any
	 * read or parse error is logged and null is returned, and the stream is left open.
	 */
	public static JSONObject readJsonFromStream(InputStream is) {
		// Static behavior: no need for state
		JSONObject jsonObject = null;

		try {
			StringBuilder sb = new StringBuilder();

			int numRead = 0;
			char[] buffer = new char[BUFFER_READ_SIZE];
			InputStreamReader inputStream = new InputStreamReader(is);

			while (numRead >= 0) {
				numRead = inputStream.read(buffer);
				if (numRead > 0) {
					sb.append(buffer, 0, numRead);
				}
			}

			String response = sb.toString();
			jsonObject = new JSONObject(response);
		} catch (Exception e) {
			Log.e(Utility.TAG, "json; " + e.getMessage());
		}

		return jsonObject;
	}

	/**
	 * type is a MessageDigest algorithm name such as "SHA-256", which gives 64 hex characters; an
	 * unknown name throws NoSuchAlgorithmException.
	 */
	public static String getHash(final String input, final String type) throws NoSuchAlgorithmException, UnsupportedEncodingException {

		// Setup the hashing
		MessageDigest md = MessageDigest.getInstance(type);

		// Compute the hash value
		byte[] inBytes = input.getBytes("UTF-8");
		md.update(inBytes, 0, inBytes.length);
		byte[] digest = md.digest();
		return toHexString(digest);
	}

	/**
	 * Each byte becomes two lowercase hex digits, with negative bytes read as unsigned, so {0x0A,
	 * -1} gives "0aff" and an empty array gives an empty string.
	 */
	public static String toHexString(byte[] buf) {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		Formatter formatter = new Formatter(sb);
		for (byte b : buf) {
			formatter.format("%02x", b);
		}
		formatter.close();
		return sb.toString();
	}
}
