/*
 * Answers a GET request with the result of an update query as {"versioninfo": code}. The code is
 * "0" when the server status is 200, "1" when it is 210, and "-1" when the query returns null or
 * any other status. The query runs synchronously inside the request callback, and the latest
 * server response is kept in a field.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.doctors.update.HttpUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoHandler implements HttpServerRequestCallback {

	private final Context context;
	private Handler handler;
	public final String TAG = "MyUpdateVerInfo";
	private HttpUpdater.ServerResponse response = null;

	public VersionInfoHandler(Context ctx, Handler mHandler) {
		super();
		this.context = ctx;
		this.handler = mHandler;
	}

	public JSONObject getVersionInfo(Context context) {

		JSONObject jo = new JSONObject();

		response = HttpUpdater.query(context.getApplicationContext());
		if (response == null) {
			Log.d(TAG, "getResultInfo mResp == null");
			try {
				jo.put("versioninfo", "-1");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// stat is parsed as an integer up to twice. A non-numeric value makes parseInt throw
			// NumberFormatException, which this method does not catch.
			if (Integer.parseInt(response.stat) == 200) {
				Log.d(TAG, "It is the latest version...");
				try {
					jo.put("versioninfo", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (Integer.parseInt(response.stat) == 210) {
				Log.d(TAG, "server have new version, please update");
				try {
					jo.put("versioninfo", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				try {
					jo.put("versioninfo", "-1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return jo;

	}

	@Override
	public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
		JSONObject versionjo = getVersionInfo(context);
		response.send(versionjo);
	}

}
