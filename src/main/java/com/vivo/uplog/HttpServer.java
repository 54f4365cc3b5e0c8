/*
 * Serves a JSON API over HTTP on the given port so a PC can query device state and drive a check
 * screen. run() registers GET routes on an AsyncHttpServer and then binds it to the loopback
 * address, and stop() shuts it down. Small routes answer inline, and the rest go to handler
 * classes that each get the context and mHandler. Messages posted to mHandler set the static
 * status field that /check_state reports, so every instance shares it and it holds the latest
 * code.
 */
package com.vivo.uplog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.doctors.R;
import com.vivo.doctors.detect.SoftwareDetector;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.doctors.diagnose.PcCheckActivity;
import com.vivo.doctors.util.NetworkUtils;
import com.vivo.doctors.util.ShellUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;

public class HttpServer {

	private final Context ctx;
	private final int port;
	private final AsyncHttpServer server = new AsyncHttpServer();
	/**
	 * Starts at OK (0) and is never reset here, so it keeps the last code from any instance until
	 * the process ends.
	 */
	public static int status = Status.OK;
	
	// Stores the latest progress message sent by the check handlers, reported by /check_state
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A what of 1 maps to ERROR and 2 through 6 are stored unchanged, while other codes
			// leave status as it was. This Handler has no Looper argument, so it runs on the
			// thread that built the HttpServer, not on the server thread.
			switch (msg.what) {
			case 1:
				status = Status.ERROR;
				break;
			case 2:
				status = 2;
				break;
			case 3:
				status = 3;
				break;
			case 4:
				status = 4;
				break;
			case 5:
				status = 5;
				break;
			case 6:
				status = 6;
				break;
			default:
				break;
			}
		}
	};

	public HttpServer(int port, Context ctx) {
		this.port = port;
		this.ctx = ctx;
		// SystemServices is set up here, before run() registers any route that might depend on it.
		SystemServices.init(ctx);
	}

	public void run() {
		server.get("/", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
				JSONObject object = new JSONObject();
				try {
					// The version code is read before anything is put, so on NameNotFoundException
					// the reply is an empty object with no status key.
					int i = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
					object.put("status", 0);
					object.put("version", i);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				response.send(object);
			}
		});

		server.get("/networkconnect", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
				JSONObject object = new JSONObject();
				try {
					object.put("netconnect", NetworkUtils.isNetworkAvailable(ctx));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				response.send(object);
			}
		});
		
		server.get("/check_state", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
				JSONObject object = new JSONObject();
				try {
					object.put("status", status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				response.send(object);
			}
		});
		

		server.get("/checkbegin", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
				JSONObject object = new JSONObject();
				Intent intent = new Intent();
				// A context that is not an Activity can only start an activity with
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName component = new ComponentName("com.vivo.doctors",	"com.vivo.doctors.diagnose.PcCheckActivity");
				intent.setComponent(component);
				try {
					ctx.startActivity(intent);
					object.put("checkbegin", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The reply is held back one second after the launch, and this blocks the thread
				// running the callback for that time.
				SystemClock.sleep(1000);
				response.send(object);
			}
		});

		server.get("/checkend", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
				JSONObject object = new JSONObject();
				// The key lock is set to 1 before the shell injects key code 4 (KEYCODE_BACK) and
				// waits for the command. The reply reuses the "checkbegin" key with value 0.
				PcCheckActivity.setKeyLock(1);
				ShellUtils.execAndWait("input keyevent 4");
				try {
					object.put("checkbegin", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				response.send(object);
			}
		});

		server.get("/systemupgrade", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
				JSONObject object = new JSONObject();
				Resources r = ctx.getResources();
				String result = "";
				SystemServices.init(ctx);
				SoftwareDetector softwareDetector = new SoftwareDetector();
				boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(ctx);
				// Without a network the update check is skipped, and a localized resource string
				// is sent in its place.
				if (isNetworkConnected) {
					result = softwareDetector.checkSystemUpdate();
				} else {
					result = r.getString(R.string.cloud_inspect_battery_unknown);
				}
				try {
					// The results "e" and "n" become an empty string in any letter case, so "N" is
					// sent as "". Every other result passes through unchanged.
					object.put("sysupgrade", ("e".equalsIgnoreCase(result)|| "n".equalsIgnoreCase(result))?"":result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				response.send(object);
			}
		});
		// These routes share mHandler, which is how their progress reaches /check_state.
		server.get("/myPhone", new DeviceInfoHandler(ctx, mHandler));
		server.get("/log", new LogCollector(ctx, mHandler));
		server.get("/inspectresult", new InspectResultHandler(ctx, mHandler));
		server.get("/inspectflag", new InspectFlagHandler(ctx, mHandler));
		server.get("/appVersionInfo", new VersionInfoHandler(ctx, mHandler));
		server.get("/thirdappinfo", new ThirdAppInfoHandler(ctx, mHandler));
		server.get("/check_result", new LogStatusHandler(ctx, mHandler));
		server.get("/check", new CheckRequestHandler(ctx, mHandler));
		// Only this device's own address, which the PC reaches through adb forward; the
		// requests carry no credentials.
		AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), port, server.getListenCallback());
	}

	public void stop() {
		// Only the HTTP server is stopped, and status keeps its last value because it is static.
		server.stop();
	}

	public static final class Status {
		public static final int OK = 0;
		public static final int ERROR = 1;
	}
}
