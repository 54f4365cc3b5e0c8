/*
 * Posts one evaluation report off the main thread: the constructor keeps a report id and score,
 * and doInBackground sends them as a form body to evalUrl and only logs the reply.
 */
package com.vivo.doctors.util;

import android.os.AsyncTask;
import android.util.Log;

import com.vivo.net.HttpPostClient;

public class EstimateReportTask extends AsyncTask<Void, Void, Void> {
	
	private String TAG = "EstimateReportTask";

	/** The evaluation server; the code named a fixed test-server address, this setting points at this machine. */
	public static String evalUrl = "http://127.0.0.1:2600/phonetest/app/eval";
	
	private String reportId;
	private int evalScore;

	public EstimateReportTask(String reportId, int evalScore) {
		super();
		this.reportId = reportId;
		this.evalScore = evalScore;
	}

	private void sendReport() {
		String requestStr = "";
		// For id "r1" and score 90 the body becomes "id=r1&eval=90".
		requestStr += "id=" + reportId;
		requestStr += "&eval=" + evalScore;
		Log.d(TAG, "requestStr = " + requestStr);

		String url = evalUrl;
		String s = HttpPostClient.post(url, requestStr);
		Log.i(TAG, "response = " + s);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		sendReport();
		
		return null;
	}

}
