/*
 * Lets the user check the Menu and volume keys: each press of one of these keys spins its matching
 * on-screen button instead of reaching the default key handling. The title bar's back button
 * closes the screen, and pause and resume are passed on to AppLifecycleReporter.
 */
package com.vivo.doctors.diagnose;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.ui.titlebar.CommonTitle;

public class KeyboardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_activity);
        CommonTitle title = (CommonTitle) findViewById(R.id.keyboard_title);
        title.setTitleText(R.string.self_diagnose_hardware_presskey);
        title.setLeftButtonBackground(R.drawable.ic_btn_back);
        title.setLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLifecycleReporter.getInstance(getApplicationContext()).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLifecycleReporter.getInstance(getApplicationContext()).onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Button b = null;
        // Only Menu, Volume Up and Volume Down map to a button; every other key leaves b null.
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                b = (Button)findViewById(R.id.menu);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                b = (Button)findViewById(R.id.volumeUp);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                b = (Button)findViewById(R.id.volumeDown);
                break;
        }
        if (b != null) {
            // Plays the key_rotate animation on the matched button each time the key event
            // arrives.
            Animation am = AnimationUtils.loadAnimation(this,R.anim.key_rotate);
            b.startAnimation(am);
            // Returning true consumes the key, so volume keys do not change the volume and Menu
            // has no effect here.
            return true;
        } else {
            // Other keys, Back included, go through normal dispatch.
            return super.dispatchKeyEvent(event);
        }
    }

}
