/*
 * Runs the remote-control screen around a VncCanvas, connected for the session id from the
 * launching Intent. Every touch goes through the active InputHandler (touch, finger or pen). Their
 * shared bounds check ends a gesture that crosses the canvas edge with a synthetic UP or starts it
 * with a synthetic DOWN, and touches inside the canvas also feed a GestureBladeView trail. The
 * back, home and menu buttons become key down/up pairs sent to the canvas. A keep-alive service is
 * bound in onCreate and unbound in onDestroy, and the control preferences record which warnings
 * and tips to stop showing.
 */
package com.vivo.remoteassistance;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnGenericMotionListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vivo.remoteassistance.fragment.ChatDialogFragment;
import com.vivo.remoteassistance.service.ControlKeepAliveService;
import com.vivo.remoteassistance.util.ResourceHelper;
import com.vivo.remoteassistance.views.GestureBladeView;
import com.vivo.remoteassistance.widget.ConfirmDialogFragment;

public class ControlActivity extends BaseActivity implements OnClickListener, OnGenericMotionListener {

	/**
	 * The order fixes each handler's slot in inputHandlers: index 0 is touch, 1 is finger and 2 is
	 * pen.
	 */
	private static final int[] inputIds = new int[] { R.id.itemInputTouch,
			R.id.itemInputFinger, R.id.itemInputPen };

	VncCanvas vncCanvas;
	String sessionId;

	/**
	 * Shows the tips bar with the given text. The close button hides it and records
	 * showFingerCancelTips=false, so pen mode stops showing it. A timer hides it after 30000 ms
	 * without recording anything; if the bar was already closed, the timer only hides it again.
	 */
	private void showTips(String content) {
		View tipsView = findViewById(R.id.tips);
		tipsView.setVisibility(View.VISIBLE);
		TextView contentView = (TextView) tipsView.findViewById(R.id.tips_content);
		contentView.setText(content);
		tipsView.findViewById(R.id.tips_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						hideTips(true);
					}
				});
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideTipsWithoutSaving();
			}
		}, 30000);
	}

	/**
	 * When remember is true, the preference is written with apply, so it is stored asynchronously.
	 */
	private void hideTips(boolean remember) {
		View tipsView = findViewById(R.id.tips);
		tipsView.setVisibility(View.GONE);
		TextView contentView = (TextView) tipsView.findViewById(R.id.tips_content);
		contentView.setText("");
		if (remember) {
			SharedPreferences prefs = getSharedPreferences("control",
					Context.MODE_PRIVATE);
			prefs.edit().putBoolean("showFingerCancelTips", false).apply();
		}
	}

	ChatDialogFragment chatFragment;

	/**
	 * The fragment is created once and linked both ways with the canvas, whose chat adapter it
	 * shares; later calls reuse it. Scrolling to the latest message is posted 500 ms after show
	 * instead of being called directly.
	 */
	private void showChatDialog() {
		if (this.chatFragment == null) {
			this.chatFragment = new ChatDialogFragment();
			this.chatFragment.setAdapter(this.vncCanvas.chatAdapter);
			this.chatFragment.setVncCanvas(this.vncCanvas);
			this.vncCanvas.setChatFragment(this.chatFragment);
		}
		chatFragment.show(getFragmentManager(), "ChatDialogFragment");
		vncCanvas.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatFragment.scrollToLatest();
			}
		}, 500);
	}

	private void hideTipsWithoutSaving() {
		hideTips(false);
	}

	/**
	 * Clears both finger and pen, then sets v, so at most one of them is selected. Finger gives
	 * the finger handler with mode 1, pen gives mode 2, and neither gives the touch handler with
	 * mode 0; for example, tapping an already selected finger button passes selected=false and
	 * drops back to mode 0. Finger and pen both show the warning dialog until showFWTips is stored
	 * false, and pen also shows tips until showFingerCancelTips is false.
	 */
	void selectInputMode(View v, boolean selected) {
		int[] selectedBackgroundIds = new int[] { R.id.finger, R.id.pen };
		for (int i = 0; i < selectedBackgroundIds.length; i++) {
			findViewById(selectedBackgroundIds[i]).setSelected(false);
		}
		v.setSelected(selected);
		if (findViewById(R.id.finger).isSelected()) {
			inputHandler = getInputHandler(R.id.itemInputFinger);
			this.vncCanvas.setInputMode((short) 1);
			if (getSharedPreferences("control", Context.MODE_PRIVATE)
					.getBoolean("showFWTips", true)) {
				showFingerWarningDialog();
			}
		} else if (findViewById(R.id.pen).isSelected()) {
			inputHandler = getInputHandler(R.id.itemInputPen);
			this.vncCanvas.setInputMode((short) 2);
			SharedPreferences prefs = getSharedPreferences("control",
					MODE_PRIVATE);
			if (prefs.getBoolean("showFWTips", true)) {
				showFingerWarningDialog();
			}
			if (prefs.getBoolean("showFingerCancelTips", true)) {
				showTips(ResourceHelper.getString2(R.string.ra_pen_on_tips));
			}
		} else {
			inputHandler = getInputHandler(R.id.itemInputTouch);
			this.vncCanvas.setInputMode((short) 0);
		}
	}

	/**
	 * True when exactly one of the two events lies inside the canvas, for example the previous
	 * point inside and the current one outside, meaning the gesture crossed an edge.
	 */
	boolean isCrossingCanvas(MotionEvent event1, MotionEvent event2) {
		return isInsideCanvas(event1, this.vncCanvas)
				^ isInsideCanvas(event2, this.vncCanvas);
	}

	/**
	 * Compares the event's coordinates with the canvas's absolute left and top plus its size;
	 * points on the edges count as inside.
	 */
	boolean isInsideCanvas(MotionEvent event, VncCanvas vncCanvas) {
		return event.getX() >= vncCanvas.getLeftAbs()
				&& event.getX() <= vncCanvas.getLeftAbs()
						+ vncCanvas.getWidth()
				&& event.getY() >= vncCanvas.getTopAbs()
				&& event.getY() <= vncCanvas.getTopAbs()
						+ vncCanvas.getHeight();
	}

	private InputHandler[] inputHandlers;
	InputHandler inputHandler;

	/**
	 * Creates each handler lazily and caches it in the slot that matches inputIds, so switching
	 * modes reuses the same handler and its lastEvent. An id not in inputIds returns null.
	 */
	InputHandler getInputHandler(int id) {
		if (inputHandlers == null) {
			inputHandlers = new InputHandler[inputIds.length];
		}
		for (int i = 0; i < inputIds.length; i++) {
			if (inputIds[i] == id) {
				if (inputHandlers[i] == null) {
					if (id == R.id.itemInputTouch) {
						this.inputHandlers[i] = new TouchHandler();
					} else if (id == R.id.itemInputFinger) {
						this.inputHandlers[i] = new FingerTouchHandler();
					} else if (id == R.id.itemInputPen) {
						this.inputHandlers[i] = new PenTouchHandler();
					}
				}
				return this.inputHandlers[i];
			}
		}
		return null;
	}

	/**
	 * Keeps the previous point of the current gesture in lastEvent, copied with MotionEvent.obtain
	 * because the framework may reuse the event object after dispatch.
	 */
	class TouchHandler implements InputHandler {
		MotionEvent lastEvent;

		@Override
		public boolean handleTouch(MotionEvent event) {
			boolean consumed = true;
			// On the first event of a gesture, lastEvent equals event, so the crossing check below
			// is false.
			if (lastEvent == null) {
				lastEvent = MotionEvent.obtain(event);
			}
			if (isCrossingCanvas(lastEvent, event)) {
				// Leaving the canvas: the previous inside point is sent as an UP, so the forwarded
				// stream ends at the last inside position.
				if (isInsideCanvas(lastEvent, vncCanvas)) {
					lastEvent.setAction(MotionEvent.ACTION_UP);
					lastEvent = vncCanvas.convertEvent(lastEvent);
					vncCanvas.sendPointerEvent(lastEvent, false);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastEvent = null;
					} else {
						lastEvent = MotionEvent.obtain(event);
					}
				} else {
					// Entering the canvas: the current point is sent as a DOWN, so forwarding
					// starts a gesture even though the real DOWN happened outside.
					MotionEvent converted = vncCanvas.convertEvent(event);
					converted.setAction(MotionEvent.ACTION_DOWN);
					vncCanvas.sendPointerEvent(converted, true);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastEvent = null;
					} else {
						lastEvent = MotionEvent.obtain(event);
					}
				}
			} else if (isInsideCanvas(event, vncCanvas)) {
				MotionEvent converted = vncCanvas.convertEvent(event);
				// The flag is true for MOVE and DOWN and false for every other action, such as UP.
				vncCanvas.sendPointerEvent(converted,
						converted.getAction() == MotionEvent.ACTION_MOVE
								|| converted.getAction() == MotionEvent.ACTION_DOWN);
				// Clearing on UP makes the next gesture start with no previous point.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastEvent = null;
				} else {
					lastEvent = MotionEvent.obtain(event);
				}
			} else {
				// Outside the canvas, the event still updates lastEvent but goes to the activity's
				// default touch handling instead of the canvas.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastEvent = null;
				} else {
					lastEvent = MotionEvent.obtain(event);
				}
				consumed = ControlActivity.super.onTouchEvent(event);
			}
			return consumed;
		}

		/**
		 * Returning false leaves hover and other generic motion unconsumed.
		 */
		@Override
		public boolean handleHover(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Uses the same edge-crossing logic as TouchHandler; finger mode differs only through input
	 * mode 1, which selectInputMode sets on the canvas.
	 */
	class FingerTouchHandler implements InputHandler {
		MotionEvent lastEvent;

		@Override
		public boolean handleTouch(MotionEvent event) {
			boolean consumed = true;
			if (lastEvent == null) {
				lastEvent = MotionEvent.obtain(event);
			}
			if (isCrossingCanvas(lastEvent, event)) {
				if (isInsideCanvas(lastEvent, vncCanvas)) {
					lastEvent.setAction(MotionEvent.ACTION_UP);
					lastEvent = vncCanvas.convertEvent(lastEvent);
					vncCanvas.sendPointerEvent(lastEvent, false);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastEvent = null;
					} else {
						lastEvent = MotionEvent.obtain(event);
					}
				} else {
					MotionEvent converted = vncCanvas.convertEvent(event);
					converted.setAction(MotionEvent.ACTION_DOWN);
					vncCanvas.sendPointerEvent(converted, true);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastEvent = null;
					} else {
						lastEvent = MotionEvent.obtain(event);
					}
				}
			} else if (isInsideCanvas(event, vncCanvas)) {
				MotionEvent converted = vncCanvas.convertEvent(event);
				vncCanvas.sendPointerEvent(converted,
						converted.getAction() == MotionEvent.ACTION_MOVE
								|| converted.getAction() == MotionEvent.ACTION_DOWN);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastEvent = null;
				} else {
					lastEvent = MotionEvent.obtain(event);
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastEvent = null;
				} else {
					lastEvent = MotionEvent.obtain(event);
				}
				consumed = ControlActivity.super.onTouchEvent(event);
			}
			return consumed;
		}

		@Override
		public boolean handleHover(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Uses the same edge-crossing logic as TouchHandler; pen mode differs only through input mode
	 * 2, which selectInputMode sets on the canvas.
	 */
	class PenTouchHandler implements InputHandler {
		MotionEvent lastEvent;

		@Override
		public boolean handleTouch(MotionEvent event) {
			boolean consumed = true;
			if (lastEvent == null) {
				lastEvent = MotionEvent.obtain(event);
			}
			if (isCrossingCanvas(lastEvent, event)) {
				if (isInsideCanvas(lastEvent, vncCanvas)) {
					lastEvent.setAction(MotionEvent.ACTION_UP);
					lastEvent = vncCanvas.convertEvent(lastEvent);
					vncCanvas.sendPointerEvent(lastEvent, false);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastEvent = null;
					} else {
						lastEvent = MotionEvent.obtain(event);
					}
				} else {
					MotionEvent converted = vncCanvas.convertEvent(event);
					converted.setAction(MotionEvent.ACTION_DOWN);
					vncCanvas.sendPointerEvent(converted, true);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastEvent = null;
					} else {
						lastEvent = MotionEvent.obtain(event);
					}
				}
			} else if (isInsideCanvas(event, vncCanvas)) {
				MotionEvent converted = vncCanvas.convertEvent(event);
				vncCanvas.sendPointerEvent(converted,
						converted.getAction() == MotionEvent.ACTION_MOVE
								|| converted.getAction() == MotionEvent.ACTION_DOWN);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastEvent = null;
				} else {
					lastEvent = MotionEvent.obtain(event);
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastEvent = null;
				} else {
					lastEvent = MotionEvent.obtain(event);
				}
				consumed = ControlActivity.super.onTouchEvent(event);
			}
			return consumed;
		}

		@Override
		public boolean handleHover(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Set only once onServiceConnected has run; it gates the unbind in onDestroy.
	 */
	private boolean bound = false;

	private ControlKeepAliveService keepAliveService = null;
	GestureBladeView bladeView = null;
	/**
	 * Keeps a reference to the keep-alive service while bound and drops it when the connection is
	 * lost.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			keepAliveService = ((ControlKeepAliveService.LocalBinder) service)
					.getService();
			bound = true;
			Log.d("VNC", "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			keepAliveService = null;
			bound = false;
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control);
		// The session id from the launching Intent is passed to the canvas for its connection.
		this.sessionId = getIntent().getStringExtra("sessionId");
		this.vncCanvas = (VncCanvas) findViewById(R.id.vnc_canvas);
		this.bladeView = (GestureBladeView) findViewById(R.id.bladeView);
		ConnectionConfig options = new ConnectionConfig();
		options.setId(1L);
		// The Runnable given to initialize shows the p2p indicator only when the canvas's
		// connection uses the STUN scheme and hides it otherwise.
		this.vncCanvas.initialize(options, new Runnable() {
			@Override
			public void run() {
				if (ControlActivity.this.vncCanvas.connection.getScheme() == ConnectScheme.SCHEME_STUN) {
					new ViewFinder<TextView>().$(R.id.p2p_indicator).setVisibility(View.VISIBLE);
				} else {
					new ViewFinder<TextView>().$(R.id.p2p_indicator).setVisibility(View.GONE);
				}
			}
		}, this, this.sessionId);
		this.vncCanvas.setOnGenericMotionListener(this);
		// Starts with the finger handler, although neither mode button is marked selected here.
		inputHandler = getInputHandler(R.id.itemInputFinger);
		new ViewFinder<View>().$(R.id.finger).setOnClickListener(ControlActivity.this);
		new ViewFinder<View>().$(R.id.pen).setOnClickListener(ControlActivity.this);
		new ViewFinder<View>().$(R.id.chat).setOnClickListener(this);
		new ViewFinder<View>().$(R.id.quit).setOnClickListener(this);
		new ViewFinder<View>().$(R.id.backKey).setOnClickListener(this);
		new ViewFinder<View>().$(R.id.homeKey).setOnClickListener(this);
		new ViewFinder<View>().$(R.id.menuKey).setOnClickListener(this);
		bindKeepAliveService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finger:
			// Tips are hidden before every finger toggle, since selecting finger clears pen.
			hideTipsWithoutSaving();
			selectInputMode(v, !v.isSelected());
			break;
		case R.id.pen:
			// Tips are hidden only when pen is being turned off; turning it on may show them again
			// in selectInputMode.
			if (v.isSelected()) {
				hideTipsWithoutSaving();
			}
			selectInputMode(v, !v.isSelected());
			break;
		case R.id.chat:
			showChatDialog();
			break;
		case R.id.quit:
			confirmQuit();
			break;
		case R.id.backKey:
			Log.d("RFB", "onClick backKey");
			// Each button sends a matching down/up pair to the canvas, with true as the second
			// argument for down and false for up.
			KeyEvent down = new KeyEvent(
					SystemClock.currentThreadTimeMillis(),
					SystemClock.currentThreadTimeMillis(),
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1);
			KeyEvent up = new KeyEvent(SystemClock.currentThreadTimeMillis(),
					SystemClock.currentThreadTimeMillis(), KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_BACK, 1);
			this.vncCanvas.sendKeyEvent(down, true);
			this.vncCanvas.sendKeyEvent(up, false);
			break;
		case R.id.homeKey:
			Log.d("RFB", "onClick homeKey");
			KeyEvent downHome = new KeyEvent(
					SystemClock.currentThreadTimeMillis(),
					SystemClock.currentThreadTimeMillis(),
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, 1);
			KeyEvent upHome = new KeyEvent(SystemClock.currentThreadTimeMillis(),
					SystemClock.currentThreadTimeMillis(), KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HOME, 1);
			this.vncCanvas.sendKeyEvent(downHome, true);
			this.vncCanvas.sendKeyEvent(upHome, false);
			break;
		case R.id.menuKey:
			Log.d("RFB", "onClick menuKey");
			KeyEvent downMenu = new KeyEvent(
					SystemClock.currentThreadTimeMillis(),
					SystemClock.currentThreadTimeMillis(),
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1);
			KeyEvent upMenu = new KeyEvent(SystemClock.currentThreadTimeMillis(),
					SystemClock.currentThreadTimeMillis(), KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_MENU, 1);
			this.vncCanvas.sendKeyEvent(downMenu, true);
			this.vncCanvas.sendKeyEvent(upMenu, false);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only after a connection was reported, then releases the canvas.
		if (this.bound) {
			unbindService(this.serviceConnection);
		}
		this.vncCanvas.release();
	}

	void bindKeepAliveService() {
		bindService(new Intent(this, ControlKeepAliveService.class),
				this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		// Every shown handler returns false here, so generic motion is left to other listeners.
		return inputHandler.handleHover(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		// Back asks for confirmation instead of leaving, and the key is always reported as
		// consumed.
		case KeyEvent.KEYCODE_BACK:
			confirmQuit();
			consumed = true;
			break;
		default:
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	void confirmQuit() {
		// quitSession runs only through the Runnable handed to the confirm dialog.
		ConfirmDialogFragment.show(ControlActivity.this, ResourceHelper
				.getString2(R.string.ra_confirm_abort_connection),
				new Runnable() {
					@Override
					public void run() {
						quitSession();
					}
				});
	}

	/**
	 * When confirm is tapped, stores showFWTips as the inverse of the remember box, so a checked
	 * box stops future warnings; dismissing the dialog any other way stores nothing. Mode 0 equals
	 * Context.MODE_PRIVATE, which matches the other reads of the control preferences.
	 */
	void showFingerWarningDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirm_remember_pop);
		final CheckBox rememberBox = (CheckBox) dialog
				.findViewById(R.id.remember);
		dialog.show();
		dialog.findViewById(R.id.confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Editor editor2 = getSharedPreferences("control", 0)
								.edit();
						editor2.putBoolean("showFWTips", !rememberBox
								.isChecked());
						editor2.apply();
						dialog.dismiss();
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Works on a copy, so the shift below does not alter the event passed to the input
		// handler.
		MotionEvent refined = MotionEvent.obtain(event);
		// The status bar height is read from the canvas once, on the first touch; -1 marks it as
		// unread.
		if (statusBarHeight == -1) {
			statusBarHeight = vncCanvas.getStatusBarHeight();
		}
		if (isInsideCanvas(refined, vncCanvas)) {
			// Only the copy is moved up by the status bar height for the blade trail; for example,
			// with a height of 48, a touch at y=300 draws at y=252.
			refined.offsetLocation(0, -1 * statusBarHeight);
			if (refined.getAction() == MotionEvent.ACTION_DOWN) {
				bladeView.onTouchDown(refined);
			} else if (refined.getAction() == MotionEvent.ACTION_MOVE) {
				bladeView.onTouchMove(refined);
			} else if (refined.getAction() == MotionEvent.ACTION_UP) {
				bladeView.speedUpFade();
			}
		}
		// The unshifted event goes to the active handler, which does its own canvas check.
		return inputHandler.handleTouch(event);
	}

	void quitSession() {
		this.vncCanvas.disconnect();
		finish();
	}

	/**
	 * Status bar height cached by onTouchEvent, or -1 until it is first read.
	 */
	int statusBarHeight = -1;
}
