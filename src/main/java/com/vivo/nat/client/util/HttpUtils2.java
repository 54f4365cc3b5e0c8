/*
 * Sends one form-encoded POST through HttpURLConnection and reads the whole answer into a string;
 * the connection is disconnected on every path.
 */
package com.vivo.nat.client.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils2 {

	/**
	 * Posts the params form-encoded and returns the answer's body; any status but 200 throws.
	 */
	public static String post(String url, Map params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Each key and value goes through String.valueOf and URLEncoder and is joined with & in
		// the map's iteration order: {q=a b, n=1} gives q=a+b&n=1, and a null value becomes the
		// text null.
		for (Object entry : params.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The ten-second limits apply separately to connecting and to each wait for data.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Only 200 counts as success, so other 2xx codes throw too; the exception carries the
			// status, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http status " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the answer declares.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
