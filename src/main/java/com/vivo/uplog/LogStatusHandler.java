/*
 * Reports the current DiagnosticManager result to an HTTP poller and signals progress through
 * handler messages. The id in the query is compared with the result's type. On a match the real
 * state, content and suggestion are sent, with messages 5 and then 1. Otherwise the current type
 * is sent with state "false" and empty text, followed by message 6. Message 4 is always sent
 * first.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerRequestImpl;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process the test progress and result
 * 
 */
public class LogStatusHandler implements HttpServerRequestCallback {
	private final Context context;
	private Handler handler = null;

	public LogStatusHandler(final Context context, final Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** {@inheritDoc} */
	@Override
	public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
		// Same parsing as CheckRequestHandler: the value after the last '?' and the last '=' of
		// the request target, with the parameter name ignored.
		String mParam = ((AsyncHttpServerRequestImpl) request).getStatusLine().split(" ")[1];
		String checkid = null;
		if (mParam != null && mParam.contains("?")) {
			String query = mParam.substring(mParam.lastIndexOf("?") + 1);
			if (query != null && query.contains("=")) {
				checkid = query.substring(query.lastIndexOf("=") + 1);
			}
		}

		// The result is fetched once, so both branches report the same snapshot.
		DiagnosticManager.DiagnosticResult result = DiagnosticManager.getInstance().getResult();
        try {
        	handler.sendEmptyMessage(4);
        	JSONObject jsonResp = new JSONObject();
            // The match is exact, so "07" does not match a type of "7" and takes the not-ready
            // branch.
            if(checkid != null && checkid.equals(result.type)){
            	jsonResp.put("id", result.type);
                jsonResp.put("state", result.done);
                jsonResp.put("content", result.content);
                jsonResp.put("suggest", result.suggestion);
                // Message 5 goes out before the response and message 1 after it.
                handler.sendEmptyMessage(5);
                response.send(jsonResp);
                handler.sendEmptyMessage(1);
            }else{
            	jsonResp.put("id", result.type);
                // Here state is the string "false", while the matching branch sends result.done as
                // it stands.
                jsonResp.put("state", "false");
                jsonResp.put("content", "");
                jsonResp.put("suggest", "");
                response.send(jsonResp);
                handler.sendEmptyMessage(6);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

	}
}
