/*
 * Answers an HTTP request with the text returned by DoctorReport.readReportFile, wrapped as
 * {"inspectresult": text}. The report is read on every request, so the reply matches the current
 * file contents.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.doctors.detect.DoctorReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Pull machine inspect result
* 
*/
public class InspectResultHandler implements HttpServerRequestCallback {
	public static long startTime = 0;
	public static long endTime = 0;
	public static long elapsedTime = 0;
	private final Context context;
	private Handler handler = null;
	public InspectResultHandler(final Context context, final Handler handler){
		this.context = context;
		this.handler = handler;
	}
    public static JSONObject buildInspectResult(Context context) {
        // The report text comes only from the DoctorReport singleton.
        String inspectResult = DoctorReport.getInstance().readReportFile();
        JSONObject jsonInspectResult = new JSONObject();
        try {
            // If readReportFile returns null, org.json put removes the key and the reply is just
            // {}.
            jsonInspectResult.put("inspectresult", inspectResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInspectResult;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
        // Sends the object built for this request; nothing is cached between calls.
        response.send(buildInspectResult(context));
    }
}
