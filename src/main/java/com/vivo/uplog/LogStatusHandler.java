package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process the test progress and result
 * 
 */
public class LogStatusHandler implements com.b.a.c.c.g {
	private final Context context;
	private Handler handler = null;

	public LogStatusHandler(final Context context, final Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** {@inheritDoc} */
	@Override
	public void a(final com.b.a.c.c.b request, final com.b.a.c.c.d response) {
		String mParam = ((com.b.a.c.c.c) request).c().split(" ")[1];
		String checkid = null;
		if (mParam != null && mParam.contains("?")) {
			String query = mParam.substring(mParam.lastIndexOf("?") + 1);
			if (query != null && query.contains("=")) {
				checkid = query.substring(query.lastIndexOf("=") + 1);
			}
		}

		DiagnosticManager.DiagnosticResult result = DiagnosticManager.getInstance().getResult();
        try {
        	handler.sendEmptyMessage(4);
        	JSONObject jsonResp = new JSONObject();
            if(checkid != null && checkid.equals(result.type)){
            	jsonResp.put("id", result.type);
                jsonResp.put("state", result.done);
                jsonResp.put("content", result.content);
                jsonResp.put("suggest", result.suggestion);
                handler.sendEmptyMessage(5);
                response.a(jsonResp);
                handler.sendEmptyMessage(1);
            }else{
            	jsonResp.put("id", result.type);
                jsonResp.put("state", "false");
                jsonResp.put("content", "");
                jsonResp.put("suggest", "");
                response.a(jsonResp);
                handler.sendEmptyMessage(6);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

	}
}
