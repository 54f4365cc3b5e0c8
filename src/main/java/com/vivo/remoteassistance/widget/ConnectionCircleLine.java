/*
 * Three-dot progress indicator that selects one circle at a time and moves the selection on every
 * 300 ms. A main-looper handler drives it: each message with what 0 updates the selection,
 * advances the index with wrap-around and posts the next message. The loop runs until the pending
 * message is removed. Attaching restarts the loop, and detaching stops it.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.remoteassistance.R;

public class ConnectionCircleLine extends LinearLayout {

    ImageView circle1, circle2, circle3;
    /**
     * The animation walks this fixed order; init fills it from the inflated layout.
     */
    ImageView[] circles = new ImageView[3];

    /**
     * Index of the circle to select next, kept within 0 to 2.
     */
    private int currentIndex = 0;

    private Handler animHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    for (int i = 0; i < circles.length; i++) {
                        if (i == currentIndex) {
                            circles[i].setSelected(true);
                        } else {
                            circles[i].setSelected(false);
                        }
                    }
                    // Pre-increment, then wrap: from 2 the index becomes 3, which is at least 3,
                    // so it resets to 0; from 0 it simply becomes 1.
                    currentIndex = (++currentIndex >= circles.length) ? 0 : currentIndex;
                    Message message = new Message();
                    message.what = 0;
                    // Posting the next message here keeps the cycle going; only removeMessages(0)
                    // ends it.
                    animHandler.sendMessageDelayed(message, 300);
                    break;
            }
        }
    };

    public ConnectionCircleLine(Context context) {
        super(context);
        init();
    }

    public ConnectionCircleLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConnectionCircleLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.circle_line, this, true);
        circle1 = (ImageView) findViewById(R.id.circle_1);
        circle2 = (ImageView) findViewById(R.id.circle_2);
        circle3 = (ImageView) findViewById(R.id.circle_3);
        circles[0] = circle1;
        circles[1] = circle2;
        circles[2] = circle3;
        // The cycle already starts during construction, before the view is attached.
        startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending messages are cleared first so only one loop runs, because init already started
        // one before attach.
        animHandler.removeMessages(0);
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the queued message stops the cycle while the view is off screen.
        animHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private void startAnimation() {
        Message message = new Message();
        message.what = 0;
        animHandler.sendMessage(message);
    }
}
