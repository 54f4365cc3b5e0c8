/*
 * Runs the screen a user sees when asking for remote help. It gets an access code through the NAT
 * control layer, shows the code for sharing, and starts the bound server service once a STUN
 * socket or repeater address arrives, then follows the session until it ends. A small state
 * machine held in currentState drives the layout: each state's constructor sets which containers
 * are visible, and a transition is simply the assignment of a new state object. Connection
 * progress arrives as local broadcasts, which may trigger up to seven reconnect attempts guarded
 * by a 30-second watchdog message. Values the server needs are handed over through static fields
 * on ServerManager, and copies kept here let a retry restore them.
 */
package com.vivo.remoteassistance.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.base.flags.PlaceholderBase;
import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.control.ControlListener;
import com.vivo.nat.client.control.NatController;
import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.ServerManager;
import com.vivo.remoteassistance.connectivity.ConnectionType;
import com.vivo.remoteassistance.connectivity.RemoteConnectService;
import com.vivo.remoteassistance.executor.ExecutorHolder;
import com.vivo.nat.client.util.TaskExecutor;
import com.vivo.remoteassistance.util.CommWarnDialog;
import com.vivo.remoteassistance.util.ConnectStateHelper;
import com.vivo.remoteassistance.util.DebugLog2;
import com.vivo.remoteassistance.util.NetworkState;
import com.vivo.remoteassistance.util.ResourceHelper;
import com.vivo.remoteassistance.widget.ConfirmDialogFragment;
import com.vivo.remoteassistance.widget.TipsDialogFragment;
import com.vivo.remoteassistance.widget.VToast;
import com.vivo.remoteassistance.widget.WaitOrExitDialogFragment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteHelpActivity extends FragmentActivity implements View.OnClickListener , ControlListener {

	View gettingOpcodeContainer;
	View showOpcodeContainer;
	View getOpcodeFailedContainer;
	View remoteHelpingContainer;
	View remoteHelpOverContainer;
	View connectOverBtnContainer;
	View sendOpcodeBtnContainer;
	View disconnectBtnContainer;
	View wifiOffContainer;
	View backView;
	View sendOpcodeSmsView;
	View p2pIndicatorView;

	TextView opcodeText;

	TextView step1Text;

	TextView step2Text;

	TextView helpText;

	TextView reconnectText;

	TextView exitText;

	TextView disconnectText;

	TextView opcodeConnectingText;

	/**
	 * Code shown to the user and put into the share message; written only by GettingOpcodeState
	 * when a result arrives, so it stays null until the first result.
	 */
	private String opcode;
	/**
	 * These four copies of the last connection details let retryConnect write the same values back
	 * into ServerManager's static fields before restarting the server.
	 */
	private ConnectionType connectionScheme = null;
	private Socket stunSocket = null;
	private String peerAddress = null;
	private String lastOpcode = null;
	private ServerManager serverManager = null;
	/**
	 * True only between onServiceConnected and onServiceDisconnected; stopServer, retryConnect and
	 * onDestroy check it before touching the service.
	 */
	private boolean serverBound = false;

	/**
	 * Runs ConnectionCheckTask on its own thread; it is cancelled in onDestroy, after which it
	 * cannot schedule again.
	 */
	Timer timer = new Timer();

	/**
	 * Opens the system chooser with a plain-text send intent whose body is the given message; the
	 * new-task flag is set on the inner intent, not on the chooser.
	 */
	private void shareOpcode(String opcode) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "");
		i.putExtra(Intent.EXTRA_TEXT, opcode);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(i, ResourceHelper.getString2(R.string.ra_send_opcode_title)));
	}

	/**
	 * Prefixes the raw code with two digits from a Random seeded by the code's own integer value,
	 * so the same input always gives the same result; nextInt(90)+10 keeps the prefix in 10..99.
	 * For input "123456" the result is those two digits followed by 123456, eight characters in
	 * all. The input must parse as an int, or parseInt throws NumberFormatException.
	 */
	public static String buildOpcode(String opcode) {
		Random rand = new Random(Integer.parseInt(opcode));
		StringBuilder builder = new StringBuilder();
		int num = rand.nextInt(90)+10;
		builder.append(num);
		builder.append(opcode);
		return builder.toString();
	}

	/**
	 * Debug-only path that builds the STUN socket locally instead of through NAT traversal,
	 * blocking the calling thread. In server mode it waits on port 10014 for exactly one incoming
	 * connection. In client mode it dials the configured address up to five times, one second
	 * apart. Closing the ServerSocket afterwards does not close the accepted socket already passed
	 * on.
	 */
	private void connectMockP2p(String repeaterAddress) throws IOException, InterruptedException {
		boolean enableMockP2pServer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_p2p_debug_server", false);

		if (enableMockP2pServer) {
			ServerSocket serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(10014));
			Socket socket = serverSocket.accept();
			onConnected(socket, repeaterAddress);
			serverSocket.close();
		} else {
			String ip = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_edit_p2p_server", "");
			Socket socket = null;
			for (int i=0; i<5; i++) {
				try {
					DebugLog2.debug("VNCRemoteHelpActivity", "mockP2P client try connect to server." + i);
					socket = new Socket(ip, 10014);
					break;
				} catch (Exception e) {
					Thread.sleep(1000);
				}
			}
			// After five failed attempts socket is still null and nothing is reported, so the
			// screen stays in whatever state it was in.
			if (socket != null) {
				onConnected(socket, repeaterAddress);
			}
		}

	}

	/**
	 * Chooses the first state from the network. Wi-Fi requests a code at once. Cellular first
	 * shows the data-use warning unless that preference is off. With neither, the Wi-Fi-off screen
	 * appears. Either way the broadcast receiver and EventBus are registered here, which is why
	 * onDestroy tolerates an unregistered receiver.
	 */
	private void startConnectionFlow() {
		currentState = new InitState();
		//判断WIFI，决定展示提示语还是请求
		boolean wifiConnected = NetworkState.getInstance(MainApplication.getInstance()).isWifiConnected();
		boolean cellularConnected = NetworkState.getInstance(MainApplication.getInstance()).isMobileConnected();
		if (wifiConnected) {
			currentState.requestOpcode();
		} else if (cellularConnected) {
			boolean cellularTips =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_cellular_tips", true);
			if (cellularTips) {
				showCellularWarning();
			} else {
				currentState = new InitState();
				currentState.requestOpcode();
			}
		} else {
			currentState = new WifiOffState();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.vivo.remoteassistance.DISCONNECT");
		intentFilter.addAction("com.vivo.remoteassistance.CONNECT");
		intentFilter.addAction("com.vivo.remoteassistance.CLIENT_NO_RESPONSE");
		intentFilter.addAction("com.vivo.remoteassistance.CREATE_CONNECTTION_FAILED");
		// From API 33 a runtime receiver must declare whether it is exported; older releases
		// instead restrict senders with a permission string.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(stateReceiver, intentFilter, "com.vivo.doctors.permission.REMOTE_ASSISTANCE_STATE", null);
		}

		EventBus.getDefault().register(this);
		Log.d("VNC", "RequestRemoteHelpActivity->onCreate");
	}

	/**
	 * Must run after setContentView and before any state is built, because every state constructor
	 * writes to these views.
	 */
	private void bindViews() {
		gettingOpcodeContainer = findViewById(R.id.getting_opcode_view_container);
		showOpcodeContainer = findViewById(R.id.show_opcode_container);
		getOpcodeFailedContainer = findViewById(R.id.get_opcode_failed_container);
		remoteHelpingContainer = findViewById(R.id.remote_helping_container);
		remoteHelpOverContainer = findViewById(R.id.remote_help_over_container);
		connectOverBtnContainer = findViewById(R.id.connect_over_btn_container);
		sendOpcodeBtnContainer = findViewById(R.id.send_opcode_btn_container);
		wifiOffContainer = findViewById(R.id.wifi_off_container);
		disconnectBtnContainer = findViewById(R.id.disconnect_btn_container);
		opcodeText = (TextView) findViewById(R.id.opcode);
		step1Text = (TextView) findViewById(R.id.step1);
		step2Text = (TextView) findViewById(R.id.step2);
		helpText = (TextView) findViewById(R.id.help);
		reconnectText = (TextView) findViewById(R.id.reconnect);
		exitText = (TextView) findViewById(R.id.exit);
		disconnectText = (TextView) findViewById(R.id.disconnect);
		opcodeConnectingText = (TextView) findViewById(R.id.opcode_connecting);
		backView = findViewById(R.id.back);
		noWifiCallTipsView = findViewById(R.id.no_wifi_call_tips);
		sendOpcodeSmsView = findViewById(R.id.send_opcode_sms);
		p2pIndicatorView = findViewById(R.id.p2p_indicator);

		reconnectText.setOnClickListener(this);
		exitText.setOnClickListener(this);
		disconnectText.setOnClickListener(this);
		getOpcodeFailedContainer.setOnClickListener(this);
		wifiOffContainer.setOnClickListener(this);
		helpText.setOnClickListener(this);
		backView.setOnClickListener(this);
		sendOpcodeSmsView.setOnClickListener(this);
	}

	/**
	 * Clears the static flag left over from an earlier session before a new flow starts.
	 */
	private void resetServerState() {
		ServerManager.wasConnected = false;
	}

	/**
	 * Reported as an empty code, so only GettingOpcodeState reacts, moving to the failure screen;
	 * the other states ignore it. Posted to the UI thread because the state constructors change
	 * views.
	 */
	@Override
	public void onStopped() {
		Log.d("VNCRemoteHelpActivity", "onNATBlock");
		RemoteHelpActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentState.onOpcodeReceived("");
			}
		});
	}

	/**
	 * Handled the same way as onStopped: an empty code turns a pending request into the failure
	 * screen.
	 */
	@Override
	public void onError(int i, String s) {
		Log.d("VNCRemoteHelpActivity", "onGetConSchemeFailed");
		RemoteHelpActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentState.onOpcodeReceived("");
			}
		});
	}

	/**
	 * Only requestOpcode and onOpcodeReceived change state while a code is pending, and only
	 * OpcodeValidState acts on onConnectionChanged. Callers shown here ignore the requestOpcode
	 * return value.
	 */
	interface RemoteHelpState {
		String requestOpcode();
		void onOpcodeReceived(String opcode);
		void onConnectionChanged(boolean connected);
	}


	/**
	 * Entry state: its constructor binds the server service so serverManager is ready before a
	 * connection result needs startServer.
	 */
	class InitState implements RemoteHelpState {

		public InitState() {
			Log.d("VNCRemoteHelpActivity", "StateInit");
			bindServerService();
			step1Text.setSelected(true);
			step2Text.setSelected(false);
			remoteHelpingContainer.setVisibility(View.GONE);
			remoteHelpOverContainer.setVisibility(View.GONE);
			connectOverBtnContainer.setVisibility(View.GONE);
			disconnectBtnContainer.setVisibility(View.GONE);
			sendOpcodeBtnContainer.setVisibility(View.GONE);
			wifiOffContainer.setVisibility(View.GONE);
		}

		@Override
		public String requestOpcode() {
			// The state is switched before the request so that a result delivered afterwards finds
			// GettingOpcodeState.
			currentState = new GettingOpcodeState();
			RemoteConnectService.requestOpcode(RemoteHelpActivity.this);
			return "";
		}

		@Override
		public void onOpcodeReceived(String opcode) {

		}

		@Override
		public void onConnectionChanged(boolean connected) {

		}
	}

	/**
	 * Shows the progress view and starts a three-minute timeout on the shared executor; the
	 * timeout only acts if the screen is still waiting.
	 */
	class GettingOpcodeState implements RemoteHelpState {

		public GettingOpcodeState() {
			Log.d("VNCRemoteHelpActivity", "StateGettingOpcode");
			gettingOpcodeContainer.setVisibility(View.VISIBLE);
			showOpcodeContainer.setVisibility(View.GONE);
			getOpcodeFailedContainer.setVisibility(View.GONE);
			step1Text.setSelected(true);
			step2Text.setSelected(false);
			remoteHelpingContainer.setVisibility(View.GONE);
			remoteHelpOverContainer.setVisibility(View.GONE);
			connectOverBtnContainer.setVisibility(View.GONE);
			sendOpcodeBtnContainer.setVisibility(View.GONE);
			disconnectBtnContainer.setVisibility(View.GONE);
			Runnable submitRunnable = new Runnable() {
				@Override
				public void run() {
					// give up waiting for the opcode after three minutes
					try {
						Thread.sleep(180000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The instanceof check stops a timeout that fires after a code was
							// received from replacing the valid or connected screen.
							if (currentState instanceof GettingOpcodeState) {
								Log.d("VNC", "GetOpcode timeout.");
								currentState = new GettingOpcodeFailedState();
							}
						}
					});
				}
			};
			ExecutorHolder.getExecutor().submit(submitRunnable);
		}

		@Override
		public String requestOpcode() {
			return null;
		}

		/**
		 * Any non-empty value is taken as a code; null or empty, as sent by the error callbacks,
		 * leads to the failure screen.
		 */
		@Override
		public void onOpcodeReceived(String opcode) {
			RemoteHelpActivity.this.opcode = opcode;
			if (!TextUtils.isEmpty(RemoteHelpActivity.this.opcode)) {
				currentState = new OpcodeValidState();
			} else {
				currentState = new GettingOpcodeFailedState();
			}
		}

		@Override
		public void onConnectionChanged(boolean connected) {

		}
	}

	/**
	 * Failure screen. The no-argument form uses the generic retry message, while the one-argument
	 * form is used when an already shown code stops being valid.
	 */
	class GettingOpcodeFailedState implements RemoteHelpState {

		public GettingOpcodeFailedState() {
			this(ResourceHelper.getString2(R.string.ra_get_opcode_failed_try_again));
		}

		public GettingOpcodeFailedState(String text) {
			Log.d("VNCRemoteHelpActivity", "StateGettingOpcodeFailed");
			gettingOpcodeContainer.setVisibility(View.GONE);
			showOpcodeContainer.setVisibility(View.GONE);
			getOpcodeFailedContainer.setVisibility(View.VISIBLE);
			// An empty text keeps whatever message the layout already holds.
			if (!TextUtils.isEmpty(text)) {
				TextView tips = (TextView) getOpcodeFailedContainer.findViewById(R.id.get_opcode_failed);
				tips.setText(text);
			}
			step1Text.setSelected(true);
			step2Text.setSelected(false);
			remoteHelpingContainer.setVisibility(View.GONE);
			remoteHelpOverContainer.setVisibility(View.GONE);
			connectOverBtnContainer.setVisibility(View.GONE);
			sendOpcodeBtnContainer.setVisibility(View.GONE);
			disconnectBtnContainer.setVisibility(View.GONE);
			// Stops any server started for the failed attempt so a retry begins from a stopped
			// service.
			stopServer();
		}

		@Override
		public String requestOpcode() {
			// Unlike InitState, the request is sent before the state changes.
			RemoteConnectService.requestOpcode(RemoteHelpActivity.this);
			currentState = new GettingOpcodeState();
			return "";
		}

		@Override
		public void onOpcodeReceived(String opcode) {

		}

		@Override
		public void onConnectionChanged(boolean connected) {

		}
	}

	/**
	 * Shows the code and the share button, plus a tip when the device is not on Wi-Fi. It
	 * (re)starts a check of the server every ten minutes; 10*60*1000 is 600000 ms for both the
	 * first delay and the period.
	 */
	class OpcodeValidState implements RemoteHelpState {

		public OpcodeValidState() {
			Log.d("VNCRemoteHelpActivity", "StateOpcodeValid");
			gettingOpcodeContainer.setVisibility(View.GONE);
			showOpcodeContainer.setVisibility(View.VISIBLE);
			getOpcodeFailedContainer.setVisibility(View.GONE);
			opcodeText.setText(opcode);
			step1Text.setSelected(true);
			step2Text.setSelected(false);
			remoteHelpingContainer.setVisibility(View.GONE);
			remoteHelpOverContainer.setVisibility(View.GONE);
			connectOverBtnContainer.setVisibility(View.GONE);
			disconnectBtnContainer.setVisibility(View.GONE);
			sendOpcodeBtnContainer.setVisibility(View.VISIBLE);
			noWifiCallTipsView.setVisibility(NetworkState.getInstance(MainApplication.getInstance()).isWifiConnected() ? View.GONE : View.VISIBLE);

			// Cancels any earlier task first so only one periodic check runs at a time.
			if (connectionCheckTask != null) {
				connectionCheckTask.cancel();
				connectionCheckTask = null;
			}
			connectionCheckTask = new ConnectionCheckTask();
			timer.schedule(connectionCheckTask, 10*60*1000, 10*60*1000);

		}

		@Override
		public String requestOpcode() {
			return null;
		}

		@Override
		public void onOpcodeReceived(String opcode) {

		}

		/**
		 * The first connection result leaves the code screen either way, and the periodic check is
		 * no longer needed once a peer has connected or failed.
		 */
		@Override
		public void onConnectionChanged(boolean connected) {
			if (connected) {
				currentState = new ConnectedState();
			} else {
				currentState = new DisconnectedState();
			}
			if (connectionCheckTask != null) {
				connectionCheckTask.cancel();
				connectionCheckTask = null;
			}
		}
	}

	/**
	 * Session screen: highlights the second step and shows the code still in use. The P2P
	 * indicator appears only when ServerManager reports a STUN connection, not a repeater.
	 */
	class ConnectedState implements RemoteHelpState {

		public ConnectedState() {
			Log.d("VNCRemoteHelpActivity", "StateConnected");
			step1Text.setSelected(false);
			step2Text.setSelected(true);
			gettingOpcodeContainer.setVisibility(View.GONE);
			showOpcodeContainer.setVisibility(View.GONE);
			getOpcodeFailedContainer.setVisibility(View.GONE);
			remoteHelpingContainer.setVisibility(View.VISIBLE);
			remoteHelpOverContainer.setVisibility(View.GONE);
			connectOverBtnContainer.setVisibility(View.GONE);
			sendOpcodeBtnContainer.setVisibility(View.GONE);
			disconnectBtnContainer.setVisibility(View.VISIBLE);

			opcodeConnectingText.setText(opcode);
			if (ServerManager.connectionType == ConnectionType.STUN) {
				p2pIndicatorView.setVisibility(View.VISIBLE);
			} else {
				p2pIndicatorView.setVisibility(View.GONE);
			}
		}

		@Override
		public String requestOpcode() {
			return null;
		}

		@Override
		public void onOpcodeReceived(String opcode) {

		}

		@Override
		public void onConnectionChanged(boolean connected) {

		}
	}

	/**
	 * End-of-session screen with the reconnect and exit buttons; it is reached from a failed first
	 * connection or from the disconnect button.
	 */
	class DisconnectedState implements RemoteHelpState {

		public DisconnectedState() {
			Log.d("VNCRemoteHelpActivity", "StateDisconnected");
			step1Text.setSelected(true);
			step2Text.setSelected(false);
			gettingOpcodeContainer.setVisibility(View.GONE);
			showOpcodeContainer.setVisibility(View.GONE);
			getOpcodeFailedContainer.setVisibility(View.GONE);
			remoteHelpingContainer.setVisibility(View.GONE);
			remoteHelpOverContainer.setVisibility(View.VISIBLE);
			connectOverBtnContainer.setVisibility(View.VISIBLE);
			disconnectBtnContainer.setVisibility(View.GONE);
			sendOpcodeBtnContainer.setVisibility(View.GONE);
		}

		@Override
		public String requestOpcode() {
			return null;
		}

		@Override
		public void onOpcodeReceived(String opcode) {

		}

		@Override
		public void onConnectionChanged(boolean connected) {

		}
	}

	/**
	 * Shown when neither Wi-Fi nor cellular is connected; the wifi-off container's click handler
	 * leaves this state once any network is available. The progress and failure containers are
	 * left as they were.
	 */
	class WifiOffState implements RemoteHelpState {

		public WifiOffState() {
			Log.d("VNCRemoteHelpActivity", "StateWifiOff");
			step1Text.setSelected(true);
			step2Text.setSelected(false);
			showOpcodeContainer.setVisibility(View.GONE);
			remoteHelpingContainer.setVisibility(View.GONE);
			remoteHelpOverContainer.setVisibility(View.GONE);
			connectOverBtnContainer.setVisibility(View.GONE);
			sendOpcodeBtnContainer.setVisibility(View.GONE);
			disconnectBtnContainer.setVisibility(View.GONE);
			wifiOffContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public String requestOpcode() {
			// Returns without acting; leaving this state is done by the click handler, not through
			// requestOpcode.
			return "";
		}

		@Override
		public void onOpcodeReceived(String opcode) {

		}

		@Override
		public void onConnectionChanged(boolean connected) {

		}
	}

	/**
	 * Replaced by the receivers, click handlers, callbacks and timeout below; whatever object it
	 * holds decides how those events are handled.
	 */
	private RemoteHelpState currentState;

	/**
	 * Supplies serverManager once binding completes; until then startServer has no service to
	 * call.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			RemoteHelpActivity.this.serverManager =  ((ServerManager.LocalBinder)iBinder).getService();
			RemoteHelpActivity.this.serverBound = true;
			Log.d("VNCRemoteHelpActivity", "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			RemoteHelpActivity.this.serverManager = null;
			RemoteHelpActivity.this.serverBound = false;
		}

	};

	/**
	 * Message 1000 is the reconnect watchdog armed by retryConnect. If it fires 30 s later while
	 * still connected, the session is declared broken and the screen closes. A CONNECT or
	 * CREATE_CONNECTTION_FAILED broadcast, stopServer and a new retry all remove it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					if (currentState instanceof ConnectedState) {
						VToast.makeText(RemoteHelpActivity.this.getBaseContext(), ResourceHelper.getString2(R.string.ra_connection_broken), Toast.LENGTH_LONG, ResourceHelper.getDrawable2(R.drawable.check_disconnect)).show();
						finish();
					}
					break;
			}
		}

	};

	/**
	 * Retries made since the last successful connect. It is reset to 0 on CONNECT and on the
	 * reconnect button, and compared with maxReconnectCount, which is 7.
	 */
	private int reconnectCount = 0;
	private final int maxReconnectCount = 7;
	View noWifiCallTipsView;

	/**
	 * Reacts to the server's state broadcasts. A disconnect only matters during a session: a
	 * user-initiated one (extra "active" is 1) or the limit reached ends the screen, otherwise it
	 * retries. For example, with seven retries already made, the next disconnect closes the
	 * screen.
	 */
	BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.vivo.remoteassistance.DISCONNECT")) {
				DebugLog2.debug("VNC", "stateBroadcastReceiver onReceive BROADCAST_DISCONNECT, mCurrentState:" + currentState.getClass().getName());
				if (currentState instanceof ConnectedState) {
					if ((intent.getIntExtra("active", 0) == 1) || (reconnectCount >= maxReconnectCount)) {
						DebugLog2.debug("VNC", "RemoteHelpActivity->Toast:连接已断开");
						VToast.makeText(RemoteHelpActivity.this.getBaseContext(), ResourceHelper.getString2(R.string.ra_connection_broken), Toast.LENGTH_LONG, ResourceHelper.getDrawable2(R.drawable.check_disconnect)).show();
						finish();
					} else {
						VToast.makeText(RemoteHelpActivity.this.getBaseContext(), ResourceHelper.getString2(R.string.ra_reconnection), Toast.LENGTH_LONG, ResourceHelper.getDrawable2(R.drawable.check_tips)).show();
						retryConnect();
					}
				}
			} else if (intent.getAction().equals("com.vivo.remoteassistance.CONNECT")) {
				DebugLog2.debug("VNC", "stateBroadcastReceiver onReceive BROADCAST_CONNECT");
				// On the code screen this moves to ConnectedState; other states ignore it.
				currentState.onConnectionChanged(true);
				// A count of 0 means a first connection, so it shows the waiting-for-control
				// notice; after retries it reports a successful reconnection instead.
				if (reconnectCount <= 0) {
					ConnectStateHelper.showConnectedState(getBaseContext());
					VToast.makeText(RemoteHelpActivity.this.getBaseContext(), ResourceHelper.getString2(R.string.ra_connected_waiting_control), Toast.LENGTH_LONG, ResourceHelper.getDrawable2(R.drawable.check_ok)).show();
				} else {
					VToast.makeText(RemoteHelpActivity.this.getBaseContext(), ResourceHelper.getString2(R.string.ra_reconnection_success), Toast.LENGTH_LONG, ResourceHelper.getDrawable2(R.drawable.check_ok)).show();
				}
				reconnectCount = 0;
				handler.removeMessages(1000);
			} else if (intent.getAction().equals("com.vivo.remoteassistance.CLIENT_NO_RESPONSE")) {
				DebugLog2.debug("VNC", "stateBroadcastReceiver onReceive BROADCAST_CLIENT_NO_RESPONSE");
				// Brings this activity to the front, then after 500 ms offers a wait-or-exit
				// dialog; waiting does nothing, and exit closes the screen.
				try {
					Intent startIntent = new Intent(getBaseContext(), RemoteHelpActivity.class);
					startActivity(startIntent);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							WaitOrExitDialogFragment.showDialog(RemoteHelpActivity.this, new Runnable() {
								@Override
								public void run() {
								}
							}, new Runnable() {
								@Override
								public void run() {
									RemoteHelpActivity.this.finish();
								}
							});
						}
					}, 500);
				} catch (Exception e) {
				}
			} else if (intent.getAction().equals("com.vivo.remoteassistance.CREATE_CONNECTTION_FAILED")) {
				DebugLog2.debug("VNC", "stateBroadcastReceiver onReceive BROADCAST_CREATE_CONNECTION_FAILED");
				handler.removeMessages(1000);
				// A failed attempt retries while fewer than seven have been made; on the seventh
				// failure the screen shows the error and closes.
				if (reconnectCount < maxReconnectCount) {
					retryConnect();
				} else {
					VToast.makeText(RemoteHelpActivity.this.getBaseContext(), ResourceHelper.getString2(R.string.ra_connect_failed_try_again), Toast.LENGTH_LONG, ResourceHelper.getDrawable2(R.drawable.check_correction)).show();
					finish();
				}
			}
		}
	};

	/**
	 * Called off the UI thread with a direct socket. The socket, repeater address and scheme are
	 * stored both here, for retries, and in ServerManager's static fields, which the server reads
	 * when startServer runs.
	 */
	@Override
	public void onConnected(Socket socket, String repeaterAddress) {
		Log.d("VNCRemoteHelpActivity", "onConSchemeStun");
		RemoteHelpActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				connectionScheme = ConnectionType.STUN;
				stunSocket = socket;
				peerAddress = repeaterAddress;
				ServerManager.connectionType = connectionScheme;
				ServerManager.remoteSocket = stunSocket;
				ServerManager.repeaterAddress = repeaterAddress;
				startServer();
			}
		});
	}

	/**
	 * Failure to get a code is reported as an empty code, like the other error callbacks.
	 */
	@Override
	public void onFailure(String s) {
		Log.d("VNCRemoteHelpActivity", "onGetOpcodeFailed:" + s);
		RemoteHelpActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentState.onOpcodeReceived("");
			}
		});
	}

	/**
	 * The debug branch calls connectMockP2p directly on the callback's thread, which blocks there
	 * until the mock socket exists or the attempts run out. The normal branch records a
	 * repeater-only scheme and starts the server on the UI thread.
	 */
	@Override
	public void onRepeater(final String repeaterAddress) {
		boolean enableP2pDebug = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_p2p_debug_enable", false);
		if (enableP2pDebug) {
			Log.d("VNCRemoteHelpActivity", "onConSchemeRepeater mock p2p");
			try {
				connectMockP2p(repeaterAddress);
			} catch (Exception e) {
				Log.d("VNCRemoteHelpActivity", "onConSchemeRepeater mock p2p exception:" + e.getMessage());
			}
		} else {
			Log.d("VNCRemoteHelpActivity", "onConSchemeRepeater");
			RemoteHelpActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectionScheme = ConnectionType.REPEATER;
					peerAddress = repeaterAddress;
					ServerManager.connectionType = connectionScheme;
					ServerManager.repeaterAddress = peerAddress;
					startServer();
				}
			});

		}
	}

	/**
	 * The raw code gets its two-digit prefix on the callback thread. The result is saved as
	 * ServerManager.stunServer and as lastOpcode, so retryConnect can restore it, before it is
	 * passed to the state on the UI thread.
	 */
	@Override
	public void onSuccess(final String s) {
		Log.d("VNCRemoteHelpActivity", "onGetOpcode:" + s);
		final String builtOpcode = buildOpcode(s);
		ServerManager.stunServer = builtOpcode;
		lastOpcode = builtOpcode;
		RemoteHelpActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentState.onOpcodeReceived(builtOpcode);
			}
		});
	}

	/**
	 * Warning about using mobile data. The confirm button starts enabled and then follows the
	 * dialog's check box. Confirming starts a fresh InitState and requests a code; the other
	 * button closes the screen.
	 */
	public void showCellularWarning() {
		final CommWarnDialog dialog = CommWarnDialog.showIn(this, R.string.cover_warn_text, R.string.cover_warn_hint_text, R.string.bt_sure, R.string.cancel);
		dialog.setSureEnabled(true);
		dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				dialog.setSureEnabled(b);
			}
		});
		dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (i == DialogInterface.BUTTON_POSITIVE) {
					currentState = new InitState();
					currentState.requestOpcode();
					dialog.dismiss();
				} else {
					dialog.dismiss();
					dialog.getActivity().finish();
				}
			}
		});
	}

	/**
	 * Every route to closing the screen stops the server first; stopServer only queues the work,
	 * so it may finish after the activity does.
	 */
	@Override
	public void finish() {
		stopServer();
		super.finish();
	}

	ConnectionCheckTask connectionCheckTask = null;

	/**
	 * Runs every ten minutes on the Timer thread and hands the work to TaskExecutor. If the code
	 * is still shown but the server has stopped, it releases the NAT client and shows the
	 * invalid-code message. Once the state is no longer OpcodeValidState it cancels itself on its
	 * next run. Without a bound service a run does nothing.
	 */
	private class ConnectionCheckTask extends TimerTask {
		@Override
		public void run() {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (serverManager != null) {
						serverManager.isServerRunning(new ServerManager.StatusCallback() {
							@Override
							public void onResult(Boolean running) {
								Log.d("VNCRemoteHelpActivity", "CheckConnection:" + running);
								if (currentState instanceof OpcodeValidState) {
									if (!running) {
										NatClientBootstrap.release();
										currentState = new GettingOpcodeFailedState(ResourceHelper.getString2(R.string.ra_opcode_invalidate_try_again));
										if (connectionCheckTask != null) {
											connectionCheckTask.cancel();
											connectionCheckTask = null;
										}
									}
								} else {
									if (connectionCheckTask != null) {
										connectionCheckTask.cancel();
										connectionCheckTask = null;
									}
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed; serverManager is set later, asynchronously,
	 * in onServiceConnected.
	 */
	void bindServerService() {
		bindService(new Intent(this, ServerManager.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Needs serverManager to be set, so it relies on the binding started in InitState having
	 * completed.
	 */
	public void startServer() {
		Log.d("VNCRemoteHelpActivity", "startServer");
		serverManager.startServer();
	}

	/**
	 * Runs on TaskExecutor and does nothing unless the service is bound. Along with stopping, it
	 * clears the reconnect watchdog so a pending timeout cannot close the screen afterwards;
	 * exceptions from the service are ignored.
	 */
	public void stopServer() {
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (serverBound && serverManager != null) {
					try {
						handler.removeMessages(1000);
						serverManager.stopServer();
					} catch (Exception e) {
					}
				}
			}
		});
	}


	/**
	 * Counts the attempt and forces a repeater connection. If a repeater address is known, after 2
	 * s it stops the server, marks it reconnecting, pauses 100 ms on the UI thread, restores the
	 * saved details and starts the server again. The 30 s watchdog is re-armed either way, so
	 * without an address a session still connected then will be closed.
	 */
	public void retryConnect() {
		reconnectCount += 1;
		connectionScheme = ConnectionType.REPEATER;
		ServerManager.connectionType = connectionScheme;
		DebugLog2.debug("VNC", "RemoteHelpActivity->Toast:正在重新连接(" + reconnectCount + "/" + maxReconnectCount + ")");
		if (!TextUtils.isEmpty(ServerManager.repeaterAddress)) {
			opcodeText.postDelayed(new Runnable() {
				public void run() {
					if (serverBound && serverManager != null) {
						try {
							serverManager.stopServer();
							serverManager.onStateChanged(ServerManager.ServerState.STATE_RECONNECTING);
							Thread.sleep(100);
						} catch (Exception e) {
						}
					}
					ServerManager.connectionType = connectionScheme;
					ServerManager.repeaterAddress = peerAddress;
					ServerManager.remoteSocket = stunSocket;
					ServerManager.stunServer = lastOpcode;
					startServer();
				}
			}, 2000);
		}
		handler.removeMessages(1000);
		handler.sendMessageDelayed(handler.obtainMessage(1000), 30000);
	}


	/**
	 * Single click handler for all views wired in bindViews, dispatched by view id.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.reconnect) {
			// The reconnect button starts over with a fresh code, so earlier retries no longer
			// count toward the limit.
			reconnectCount = 0;
			currentState = new InitState();
			currentState.requestOpcode();
		} else if(id == R.id.exit) {
			finish();
		} else if(id == R.id.disconnect) {
			// The session screen switches to DisconnectedState one second after the tap, at the
			// same time stopServer is queued.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					stopServer();
					currentState = new DisconnectedState();
				}
			}, 1000);
		} else if(id == R.id.get_opcode_failed_container) {
			// Retries only with some network up; otherwise a short no-network toast is shown and
			// the state is unchanged.
			if (NetworkState.getInstance(MainApplication.getInstance()).isWifiConnected() || NetworkState.getInstance(MainApplication.getInstance()).isMobileConnected()) {
				currentState.requestOpcode();
			} else {
				VToast.makeText(this, getResources().getString(R.string.no_lan), Toast.LENGTH_SHORT, ResourceHelper.getDrawable2(R.drawable.check_network)).show();
			}
		} else if(id == R.id.wifi_off_container) {
			// 当前状态应该是WifiOffState，并且网络状态应该在连接上了
			if ((currentState instanceof WifiOffState) && NetworkState.getInstance(MainApplication.getInstance()).isNetworkAvailable()) {
				currentState = new InitState();
				currentState.requestOpcode();
			}
		} else if(id == R.id.help) {
			TipsDialogFragment.showTips(this, ResourceHelper.getString2(R.string.help_tips));
		} else if(id == R.id.back) {
			this.onBackPressed();
		} else if(id == R.id.send_opcode_sms) {
			// A non-empty value of the system property replaces Build.MODEL as the device name in
			// the message.
			String model = Build.MODEL;
			if (!TextUtils.isEmpty(SystemProperties.get("ro.vivo.market.name"))) {
				model = SystemProperties.get("ro.vivo.market.name");
			}
			String opcodeMessage = ResourceHelper.getString2(R.string.ra_ask_help) + " " + model + ResourceHelper.getString2(R.string.ra_comma_opcode_colon) + opcode + ResourceHelper.getString2(R.string.ra_sms_opcode_tips);
			shareOpcode(opcodeMessage);
		}
	}

	/**
	 * Only calls super.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Order matters: the layout must be set before bindViews, and the listener registered before
	 * the flow can request a code. Request code 1000 is matched in onRequestPermissionsResult; it
	 * is unrelated to handler message 1000.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.request_help);

		NatController.getInstance().setListener(this);

		bindViews();
		resetServerState();

		if (ContextCompat.checkSelfPermission(RemoteHelpActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(RemoteHelpActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
					1000);
		} else {
			startConnectionFlow();
		}

	}

	/**
	 * Releases everything acquired for the session: the NAT listener, the service binding, the
	 * receiver, EventBus, the periodic check and the timer thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("VNC", "RemoteHelpActivity->onDestroy");
		NatController.getInstance().setListener(null);
		if (serverBound) {
			unbindService(serviceConnection);
		}
		try {
			unregisterReceiver(stateReceiver);
		} catch (IllegalArgumentException e) {
			// the receiver is only registered once the connection flow has started
		}
		EventBus.getDefault().unregister(this);
		if (connectionCheckTask != null) {
			connectionCheckTask.cancel();
			connectionCheckTask = null;
		}
		timer.cancel();
	}

	/**
	 * Back asks for confirmation during a session or while a code is shown, and otherwise behaves
	 * normally. It returns true so the key is not handled again. Confirming during a session stops
	 * the server explicitly, and finish then queues another stop.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentState instanceof ConnectedState) {
				ConfirmDialogFragment.show(this, ResourceHelper.getString2(R.string.ra_confirm_abort_connection), new Runnable() {
					@Override
					public void run() {
						stopServer();
						RemoteHelpActivity.this.finish();
					}
				});
			} else if (currentState instanceof OpcodeValidState) {
				ConfirmDialogFragment.show(this, ResourceHelper.getString2(R.string.ra_exit_connection_tips), new Runnable() {
					@Override
					public void run() {
						RemoteHelpActivity.this.finish();
					}
				});
			} else {
				this.onBackPressed();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Only logs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("VNC", "RequestRemoteHelpActivity->onNewIntent");
	}

	/**
	 * Releases the wake lock taken in onResume, so the screen is kept on only while this activity
	 * is in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * An empty result array, as when the request is cancelled, counts as a denial and closes the
	 * screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1000:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startConnectionFlow();
				} else {
					finish();
				}
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("VNC", "RequestRemoteHelpActivity->onRestoreInstanceState");

	}

	/**
	 * Static, so it is shared by every instance of this screen; onResume overwrites it and onPause
	 * releases and clears it.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, with no timeout; ON_AFTER_RELEASE restarts the screen-off
		// timer when the lock is released.
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "VNCRemoteHelpActivity");
		wakeLock.acquire();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("VNC", "RequestRemoteHelpActivity->onSaveInstanceState");

	}

	/**
	 * Delivered on the main thread; any such event while the code is shown marks it invalid. The
	 * periodic check is not cancelled here but cancels itself on its next run, because the state
	 * has changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(PlaceholderBase event) {
		if (currentState instanceof OpcodeValidState) {
			currentState = new GettingOpcodeFailedState(ResourceHelper.getString2(R.string.ra_opcode_invalidate_try_again));
		}
	}
}
