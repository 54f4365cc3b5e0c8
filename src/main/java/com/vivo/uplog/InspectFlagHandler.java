/*
 * Answers an HTTP request with the inspect flag held by the DoctorReport singleton, wrapped as
 * {"inspectflag": n}. The flag is read again on every request, so the reply reflects whatever
 * DoctorReport holds at that moment.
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
* Obtain the machine inspect flag
* 
*/
public class InspectFlagHandler implements HttpServerRequestCallback {
	private final Context context;
	private Handler handler = null;
	public InspectFlagHandler(final Context context, final Handler handler){
		this.context = context;
		this.handler = handler;
	}
    /**
     * Return the machine inspect flag value
     * 
     * @param context
     *            The context
     * @return Json type information
     */
    public static JSONObject buildInspectFlag(Context context) {
        // The value comes only from DoctorReport.getInstance(), and the context argument plays no
        // part in it.
        int inspectFlag = DoctorReport.getInstance().getInspectFlag();
        JSONObject jsonInspectFlag = new JSONObject();
        try {
            // A JSONException here is only logged, so the reply would be an empty object.
            jsonInspectFlag.put("inspectflag", inspectFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInspectFlag;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
    	// Builds and sends the flag object on the server callback thread.
    	response.send(buildInspectFlag(context));
    }
}
