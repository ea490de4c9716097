/*
 * Sends one blocking form POST and returns the answer body as a UTF-8 string. When credentials are
 * given they go in headers, a status outside 2xx becomes an IOException, and the connection is
 * closed on every path.
 */
package com.brilavex.sapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking calls to the interactive-content services; run them off the main thread.
 */
public class Sapi {

	/**
	 * Used as both the connect timeout and the read timeout, so each can take up to 10 seconds on
	 * its own.
	 */
	private static final int TIMEOUT_MS = 10000;

	/**
	 * POSTs an application/x-www-form-urlencoded body with the credentials in headers and returns
	 * the answer's body; an answer other than 2xx throws IOException.
	 */
	public static String post(AppCredentials creds, String url, String formBody) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// With null credentials the request goes out with no app, user or auth headers.
			if (creds != null) {
				conn.setRequestProperty("X-App-Id", creds.getAppId());
				conn.setRequestProperty("X-App-Version", creds.getVersion());
				conn.setRequestProperty("X-User-Id", creds.getUuid());
				conn.setRequestProperty("X-Auth-Secret", creds.getToken());
			}
			byte[] body = formBody.getBytes("UTF-8");
			// The length is in UTF-8 bytes, not characters: "a=é" has 3 characters but 4 bytes, so
			// using formBody.length() would declare the wrong size.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			// For example, 204 passes and 304 throws; the body of a failed answer is never read.
			if (status < 200 || status >= 300) {
				throw new IOException("POST " + url + " answered " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			// Runs after both a return and a throw, so the connection is released either way.
			conn.disconnect();
		}
	}
}
