/*
 * Shows a titled text screen whose title and body come from the launching intent's "title" and
 * "content" string extras. The title bar's back button and a rightward fling over the body both
 * close the activity. The body's touch listener passes events to the gesture detector, which acts
 * only on flings.
 */
package com.vivo.doctors.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.ui.titlebar.CommonTitle;

public class CommonActivity extends Activity {
    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_layout);
        // The detector is created here so that it exists before the touch listener set at the end
        // of onCreate forwards events to it.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Finishes on a left-to-right swipe longer than 200 px with a horizontal speed
                // above 20 px/s. For example, a swipe from x=100 to x=350 at 500 px/s closes the
                // screen. A right-to-left swipe gives a negative difference and never closes it.
                if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 20) {
                    CommonActivity.this.finish();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }
        });
        Intent intent = getIntent();
        CommonTitle titleBar = (CommonTitle) findViewById(R.id.common_acivity_title);
        titleBar.setTitleText(intent.getStringExtra("title"));
        titleBar.setLeftButtonBackground(R.drawable.ic_btn_back);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView content = (TextView) findViewById(R.id.about_content);
        content.setText(intent.getStringExtra("content"));
        content.setLongClickable(true);
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events go to the detector first, and any it reports as unhandled fall through to
                // the text view's own touch handling, so long-clicks still work.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

}
