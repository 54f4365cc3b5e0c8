/*
 * View that owns a VncConnection and receives its events. The connection's reader thread calls
 * onConnected, updateFrame, onChat and onError, and these hand the work to the UI thread with post
 * or postInvalidate. Frames land in one ARGB bitmap sized to the remote screen, and onDraw scales
 * that bitmap uniformly to fit the view. Input goes the other way, through sendPointerEvent,
 * sendKeyEvent and sendChat. initialize must run before any of these, because it creates the
 * connection and the chat list.
 */
package com.vivo.remoteassistance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.vivo.remoteassistance.fragment.ChatDialogFragment;
import com.vivo.remoteassistance.util.DialogUtil;
import com.vivo.remoteassistance.util.ResourceHelper;

/**
 * Shows the helpee's screen, scaled to fit, and sends the helper's input to it. The touches reach
 * it in window coordinates (convertEvent maps them onto the remote screen); the input mode picks
 * the pointer button: 0 touch, 1 finger, 2 pen.
 */
public class VncCanvas extends View {
    public VncConnection connection;
    public ArrayAdapter<String> chatAdapter;
    ConnectionConfig settings;
    /**
     * Last pointer position sent, in the coordinates of the event that was passed to
     * sendPointerEvent.
     */
    int pointerX;
    int pointerY;
    /**
     * Button index for pointer events; the mask sent is 1 shifted left by it.
     */
    private short inputMode = 0;
    Bitmap bitmap;
    private Activity activity;
    private Runnable onConnected;
    private ChatDialogFragment chatFragment;

    public VncCanvas(Context context) {
        super(context);
    }

    public VncCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Connects with the helpee's code; onConnected runs on the UI thread once the remote screen's
     * size is known.
     */
    public void initialize(ConnectionConfig config, Runnable onConnected, Activity activity, String code) {
        this.settings = config;
        this.onConnected = onConnected;
        this.activity = activity;
        this.chatAdapter = new ArrayAdapter<String>(activity, R.layout.chat_item);
        this.connection = new VncConnection(this, code);
        connection.connect();
    }

    void onConnected() {
        // The bitmap is created before the first update request goes out, so updateFrame always
        // has a target. By this point the handshake has set the framebuffer size.
        bitmap = Bitmap.createBitmap(connection.framebufferWidth, connection.framebufferHeight, Bitmap.Config.ARGB_8888);
        post(onConnected);
    }

    void updateFrame(int x, int y, int w, int h, int[] pixels) {
        // Uses the same monitor as the synchronized onDraw, so a frame is never drawn while it is
        // half copied. postInvalidate is used because this runs on the reader thread.
        synchronized (this) {
            bitmap.setPixels(pixels, 0, w, x, y, w, h);
        }
        postInvalidate();
    }

    void onChat(final String text) {
        // ArrayAdapter changes must be made on the UI thread, hence the post.
        post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.add(text);
                if (chatFragment != null) {
                    chatFragment.scrollToLatest();
                }
            }
        });
    }

    void onError(final int message) {
        post(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown for an activity that is already finishing.
                if (!activity.isFinishing()) {
                    DialogUtil.showErrorDialog(activity, ResourceHelper.getString2(message));
                }
            }
        });
    }

    private float scale() {
        // Uniform fit: a 540x960 view and a 1080x2340 bitmap give min(0.5, 0.41) = 0.41. Before
        // the bitmap or the layout exists, the scale is 1.
        return bitmap == null || getWidth() == 0 ? 1f
                : Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.save();
            float scale = scale();
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
    }

    public void setChatFragment(ChatDialogFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void setInputMode(short inputMode) {
        this.inputMode = inputMode;
    }

    public int getLeftAbs() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location[0];
    }

    public int getTopAbs() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location[1];
    }

    public int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * A copy of the event at the remote screen's coordinates.
     */
    public MotionEvent convertEvent(MotionEvent event) {
        // obtain makes a copy that the caller owns and should recycle; the original event is left
        // untouched.
        MotionEvent converted = MotionEvent.obtain(event);
        int[] location = new int[2];
        getLocationInWindow(location);
        float scale = scale();
        // The window offset is removed first, then the scale is undone: a view at (0, 100), scale
        // 0.5 and a touch at (200, 300) give (400, 400).
        converted.setLocation((event.getX() - location[0]) / scale, (event.getY() - location[1]) / scale);
        return converted;
    }

    public void sendPointerEvent(MotionEvent event, boolean down) {
        pointerX = (int) event.getX();
        pointerY = (int) event.getY();
        // The mask is 1 << inputMode while down (modes 0, 1 and 2 give 1, 2 and 4) and 0 on
        // release.
        connection.writePointerEvent(pointerX, pointerY, down ? 1 << inputMode : 0);
    }

    /**
     * Back, home and menu go as the keys Escape, Home and Menu; others as their character.
     */
    public void sendKeyEvent(KeyEvent event, boolean down) {
        int keysym;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                keysym = 0xff1b;
                break;
            case KeyEvent.KEYCODE_HOME:
                keysym = 0xff50;
                break;
            case KeyEvent.KEYCODE_MENU:
                keysym = 0xff67;
                break;
            default:
                // For keys without a character, getUnicodeChar returns 0, and that 0 is sent as it
                // is.
                keysym = event.getUnicodeChar();
        }
        connection.writeKeyEvent(keysym, down);
    }

    public void sendChat(String text) {
        // The user's own text joins the chat list locally as well as going out.
        chatAdapter.add(text);
        connection.writeChat(text);
    }

    public void disconnect() {
        connection.close();
    }

    public void release() {
        connection.close();
        // Unlike disconnect, also drops the chat fragment, so later messages no longer scroll it.
        chatFragment = null;
    }
}
