package com.lanreren.personaldiary.internetaccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Posts name/value pairs form-encoded to the web service and parses its JSON reply.
 */
public class JSONParser {

	/**
	 * Set by getJSONFromUrlArray: true when the reply was not an array (the service answers a
	 * status object when the account has no entries), false when an array came.
	 */
	public static boolean KEY_SUCCESS = false;

	/**
	 * The reply object; an empty one when no object came (no reply, an error status or other
	 * JSON), which the screens read as a reply without its "success" and "error" fields.
	 */
	public JSONObject getJSONFromUrl(String url, List params) {
		Object reply = post(url, params);
		return reply instanceof JSONObject ? (JSONObject) reply : new JSONObject();
	}

	public JSONArray getJSONFromUrlArray(String url, List params) {
		Object reply = post(url, params);
		KEY_SUCCESS = !(reply instanceof JSONArray);
		return KEY_SUCCESS ? null : (JSONArray) reply;
	}

	private Object post(String url, List params) {
		try {
			StringBuilder form = new StringBuilder();
			for (Object o : params) {
				NameValuePair pair = (NameValuePair) o;
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONTokener(body.toString("UTF-8")).nextValue();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
