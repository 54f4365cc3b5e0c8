package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;

import com.vivo.doctors.detect.DoctorReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Obtain the machine inspect flag
* 
*/
public class InspectFlagHandler implements com.b.a.c.c.g {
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
        int inspectFlag = DoctorReport.getInstance().getInspectFlag();
        JSONObject jsonInspectFlag = new JSONObject();
        try {
            jsonInspectFlag.put("inspectflag", inspectFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInspectFlag;
    }
    
    /** {@inheritDoc} */
    @Override
    public void a(final com.b.a.c.c.b request, final com.b.a.c.c.d response) {
    	response.a(buildInspectFlag(context));
    }
}
