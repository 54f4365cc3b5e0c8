/*
 * Answers an HTTP check request by reading a numeric id from the query string and replying with a
 * JSON "check" code. Valid ids up to 726 start an UploadThread, which hands the request to
 * DiagnosticManager off the server thread. Every id except 100 also triggers a SHOW_STEP
 * broadcast. The reply is sent right away, so code 0 means the work was started, not that it
 * finished.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerRequestImpl;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process the check item request
 * 
 */

public class CheckRequestHandler implements HttpServerRequestCallback {
	/** The resources of the context */
	Resources resources;
	private final Context context;
	private Handler handler = null;

	public CheckRequestHandler(final Context context, final Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** {@inheritDoc} */
	@Override
	public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
		boolean isSuc = true;
		resources = context.getResources();
		JSONObject jsonResp = new JSONObject();
		// Index 1 of the space-split status line is the request target, path plus query, e.g.
		// "/check?id=12".
		String mParam = ((AsyncHttpServerRequestImpl) request).getStatusLine().split(" ")[1];
		int checkID = 0;
		String checkid = null;
		if (mParam != null && mParam.contains("?")) {
			// Only the text after the last '?' and then after the last '=' is kept, so the
			// parameter name is ignored: "/c?a=3&b=7" yields "7".
			String query = mParam.substring(mParam.lastIndexOf("?") + 1);
			if (query != null && query.contains("=")) {
				checkid = query.substring(query.lastIndexOf("=") + 1);
			}
		}
		if (checkid != null) {
			try {
				checkID = Integer.parseInt(checkid);
			} catch (NumberFormatException e) {
				// A value that is not an integer falls through to the same "check" 2 reply as a
				// missing one.
				checkid = null;
			}
		}
		if (checkid != null) {
			// Ids above 726 are answered with 2 and start nothing.
			if (checkID > 726) {
				try {
					jsonResp.put("check", 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Id 100 skips the broadcast but still starts the upload thread.
				if (checkID != 100) {
					Intent intent = new Intent();
					intent.setAction("com.vivo.uplog.SHOW_STEP");
					intent.putExtra("checkid", checkID);
					context.sendBroadcast(intent);
				}
				try {
					new UploadThread(request).start();
					jsonResp.put("check", 0);
				} catch (Exception e) {
					isSuc = false;
					e.printStackTrace();
				}
				if (!isSuc) {
					try{
						// Code 1 is only reached when starting the thread or writing code 0
						// throws, and handler message 6 is sent with it.
						jsonResp.put("check", 1);
						handler.sendEmptyMessage(6);
					} catch (JSONException e){
						e.printStackTrace();
					}
				}

			}
		} else {
			try {
				jsonResp.put("check", 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		response.send(jsonResp);
	}

	/**
	 * Runs DiagnosticManager.handleRequest on its own thread, using the outer handler's context
	 * and handler.
	 */
	public class UploadThread extends Thread {
		private AsyncHttpServerRequest request;
		public UploadThread(AsyncHttpServerRequest req){
			request = req;
		}
		@Override
		public void run() {
			DiagnosticManager.getInstance().handleRequest(context, handler, request);
		}
	}

}
