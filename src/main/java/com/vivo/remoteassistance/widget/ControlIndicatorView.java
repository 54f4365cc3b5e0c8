/*
 * Keeps one draggable floating indicator above other apps, held in static fields so show and
 * dismiss work without an instance. The first show inflates control_indicator into a new
 * ControlIndicatorView, whose constructor sets the shared WindowManager and LayoutParams before
 * addView uses them; later calls only change the label. Dragging moves the window, release snaps
 * it to the nearer side, and a short, still tap opens RemoteHelpActivity.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.activity.RemoteHelpActivity;

public class ControlIndicatorView extends LinearLayout {
    private float rawX;
    private float rawY;
    private float touchOffsetX;
    private float touchOffsetY;
    static WindowManager windowManager;
    static WindowManager.LayoutParams layoutParams;
    private boolean hasMoved = false;

    static View indicatorView;
    int screenWidth;
    int screenHeight;
    int statusBarHeight;

    public static void show(Context context, String heart) {
        if (indicatorView == null) {
            // With attachToRoot true, inflate returns the given root, so indicatorView is this
            // ControlIndicatorView, already initialised by its constructor.
            indicatorView = LayoutInflater.from(context).inflate(R.layout.control_indicator, new ControlIndicatorView(context), true);
            windowManager.addView(indicatorView, layoutParams);
        }
        ((TextView) indicatorView.findViewById(R.id.text)).setText(heart);
    }

    public static void dismiss() {
        // Runs on the main thread whatever thread calls it. A second call finds indicatorView null
        // and does nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (windowManager == null) {
                    windowManager = (WindowManager) MainApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                }
                if (indicatorView != null) {
                    windowManager.removeView(indicatorView);
                    indicatorView = null;
                }
            }
        });
    }

    public ControlIndicatorView(Context context) {
        super(context);
        init();
    }

    private void updatePosition() {
        // Places the window so the point first touched stays under the finger. Touched at x 20
        // inside the view with the finger at raw x 500, the window's left edge goes to 480.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    static int getStatusBarHeight() {
        int result = 0;
        int resourceId = MainApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = MainApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    void init() {
        statusBarHeight = getStatusBarHeight();
        // Each new instance replaces the shared params, so the window added by show uses the
        // values set by the most recent constructor.
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) MainApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        if (Build.VERSION.SDK_INT < 24) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // With top-left gravity, x and y are offsets from the screen's top-left corner. The window
        // starts at the left edge just below the status bar.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = getStatusBarHeight();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    private float downRawX, downRawY, upRawX, upRawY;
    private long downTime, upTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to this view, so they record where inside the
                // indicator the finger landed; every later move uses this.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                hasMoved = true;
                break;
            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                // Snaps to an edge while y keeps the drag position. With a screen width of 1080, a
                // release at x 600 moves the window to 1080 and one at x 300 moves it to 0.
                layoutParams.x =  layoutParams.x > screenWidth /2 ? screenWidth : 0;
                layoutParams.y = (int) (rawY - touchOffsetY);
                windowManager.updateViewLayout(this, layoutParams);

                upTime = System.currentTimeMillis();
                // 如果点击位移小于固定值，并且点击时间小于固定值，认为是点击事件
                if (upTime - downTime < 800 && Math.abs(downRawX - upRawX) < 10 && Math.abs(downRawY - upRawY) < 10) {
                    // 在这里触发一个单击事件
                    Intent intent = new Intent(getContext(), RemoteHelpActivity.class);
                    // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);

                }

                break;
        }
        return true;
    }
}
