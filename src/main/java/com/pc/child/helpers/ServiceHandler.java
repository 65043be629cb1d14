/*
 * Performs a blocking HTTP call and returns the response body as a UTF-8 string, or null when any
 * exception is thrown. Params are URL-encoded into one form string, which is appended to the query
 * for GET or written as the body for POST. The connection is disconnected in the finally block
 * whenever it was opened.
 */
package com.pc.child.helpers;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain blocking HTTP calls for the AsyncTasks: the params go as form fields, in the body of a POST
 * or in the query of a GET. Returns the answer's body, or null when the call fails.
 */
public class ServiceHandler {
	/**
	 * These are the only method codes checked; any other value opens a default request without
	 * sending the params.
	 */
	public final static int GET = 1;
	public final static int POST = 2;

	public String makeServiceCall(String url, int method) {
		return makeServiceCall(url, method, null);
	}

	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (form.length() > 0)
						form.append('&');
					// Name and value are encoded separately, so a value "a&b" becomes "a%26b" and
					// cannot split into two fields; a null value becomes the text "null" through
					// String.valueOf.
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
				}
			}
			if (method == GET && form.length() > 0)
				url += (url.contains("?") ? "&" : "?") + form;
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (method == POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Status codes of 400 and above read the error stream, so an error page's body is
			// returned instead of being thrown; a null error stream yields an empty string.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream; the n > 0 test stops there and also on a zero-byte
			// read.
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			return body.toString("UTF-8");
		} catch (Exception e) {
			MyLog.e("ServiceHandler", "" + e.getMessage());
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
