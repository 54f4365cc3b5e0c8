/*
 * Keeps the HTTP server on port 8881 running as a foreground service and stops it when the
 * notification is tapped. onCreate registers the stop receiver and starts the single static
 * HttpServer. onStartCommand posts the notification, whose intent broadcasts the stop action.
 * StopReceiver turns that broadcast into stopService, and onDestroy then stops the server and
 * clears the static reference so a later onCreate builds a new one.
 */
package com.vivo.uplog;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.vivo.doctors.R;

public class UpLogService extends Service {

    private static final String TAG = "UPLOGSERVICE";
    private static final StopReceiver mStopReceiver = new StopReceiver();

    private static HttpServer httpserver=null;
    @Override
    public IBinder onBind(Intent intent) {
     // Binding always throws, so clients can only start this service.
     throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG,"uplogservice oncreate");
		registerReceiver(mStopReceiver, new IntentFilter(MAINSERVICE_STOP_ACTION));
		// The server is static, so an existing instance is reused if onCreate runs while it is
		// still set. run is called in either case.
		if(httpserver==null){
			httpserver=new HttpServer(8881, UpLogService.this);
		}
		httpserver.run();
	}

    public static final String MAINSERVICE_STOP_ACTION = "com.vivo.upload.MainService.STOP";
 

	private static final int  NOTIFICATION_ID = 1; 
    @Override
    @SuppressWarnings("deprecation")
	public int onStartCommand(Intent intent, int flags, int startId) {
    	String title = getResources().getString(R.string.notification_title);
		String content = getResources().getString(R.string.notification_content);
		Intent stopIntent = new Intent(MAINSERVICE_STOP_ACTION);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent for this action and refreshes its extras on
		// each start.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				this, 
				0, 
				stopIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(title)
			.setContentText(content)
			.setContentIntent(pendingIntent)
			.build();
		startForeground(NOTIFICATION_ID, notification);
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	stopForeground(true);
    	unregisterReceiver(mStopReceiver);
    	if(httpserver!=null){
    		httpserver.stop();
    		httpserver=null;
    	}
    	Toast.makeText(this, getResources().getString(R.string.uplog_UpLogService_destroy), Toast.LENGTH_SHORT).show();
    }
    
    private static final class StopReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if(MAINSERVICE_STOP_ACTION.equals(action)) {
					// The received intent is pointed at UpLogService so it can be passed straight
					// to stopService.
					intent.setClass(context, UpLogService.class);
					context.stopService(intent);
				}
			}
		}
		
	}
}
