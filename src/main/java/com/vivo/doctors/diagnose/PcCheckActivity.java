/*
 * Shows a diagnostic screen that lists each check step as it is announced by broadcast and, for
 * interactive steps, asks the user whether the result was normal. A registered receiver turns
 * every SHOW_STEP broadcast into a handler message whose what is the broadcast's checkid. The
 * handler appends the matching localized label to a running log shown in a text view. For codes
 * 701 to 726 it also schedules showResultDialog, which settles the static checkState and
 * testNormal that the static accessors expose. Alongside this, onCreate starts a chain of
 * animations: the panel scales up, then the ring fades in and turns slowly for about an hour.
 */
package com.vivo.doctors.diagnose;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.cloud.RotationAnimation;
import com.vivo.doctors.ui.titlebar.CommonTitle;
import com.vivo.uplog.AppFeature;
import com.vivo.uplog.EngineerTestLauncher;

/**
 * Also serves as the click listener for the panel image, registered in onCreate.
 */
public class PcCheckActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance in the process. 0 means a step result is pending
     * (set in onCreate and onPause), and 1 means showResultDialog has settled the current step.
     */
    public static int checkState = 0;
    /**
     * While this stays 0, BACK presses are consumed by onKeyDown; any other value lets BACK
     * through to the default handling.
     */
    public static int keyLock = 0;
    /**
     * Result of the last interactive step as chosen in the dialog. A step settled without a dialog
     * leaves the previous value in place, so it reads true until the first negative answer.
     */
    public static Boolean testNormal = true;
    /**
     * Displays logText; bound in onCreate before the receiver is registered, so handler messages
     * find it set.
     */
    TextView itemContent;
    IntentFilter stepFilter = null;
    StepReceiver stepReceiver = null;
    /**
     * Grows by one label and a newline per recognized step message and is never cleared in this
     * class, so the view shows the full history since creation.
     */
    private String logText = "";
    /**
     * Set to this in onCreate before the receiver is registered, because the handler resolves
     * string resources through it.
     */
    private Context context = null;
    /**
     * Created once in onCreate and reused; each dialog overwrites title, message and both buttons
     * before create().
     */
    AlertDialog.Builder dialogBuilder = null;
    /**
     * Holds the most recent result dialog, replaced each time showResultDialog builds one.
     */
    AlertDialog dialog = null;
    private ImageView panelBack = null;
    private ImageView sparePanel = null;
    private ImageView ringView = null;
    private ImageView panelView = null;
    /**
     * Notified when the ring's fade-in ends, only if set.
     */
    private RotationAnimation.RotationCallback rotationCallback = null;
    /**
     * Kept in a field so onDestroy can cancel the hour-long rotation.
     */
    private ObjectAnimator ringRotator = null;
    private ObjectAnimator spareAnimator = null;
    /**
     * Created on the activity's thread, so all appends to logText and view updates happen there,
     * in the order messages arrive.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes in the 100, 300, 400, 500 and 600 ranges only log their label, while each 7xx
            // code also waits for a result. For example, checkid 704 appends the camera_b label
            // and then schedules the dialog.
            switch (msg.what) {
                case 101:
                    logText += context.getResources().getString(R.string.cloud_inspect_anr) + "\n";
                    itemContent.setText(logText);
                    break;

                case 102:
                    logText += context.getResources().getString(R.string.cloud_inspect_crash) + "\n";
                    itemContent.setText(logText);
                    break;

                case 103:
                    logText += context.getResources().getString(R.string.ui_rootdiagnose) + "\n";
                    itemContent.setText(logText);
                    break;

                case 104:
                    logText += context.getResources().getString(R.string.cpu_stab) + "\n";
                    itemContent.setText(logText);
                    break;

                case 105:
                    logText += context.getResources().getString(R.string.ram_stab) + "\n";
                    itemContent.setText(logText);
                    break;

                case 106:
                    logText += context.getResources().getString(R.string.cloud_inspect_check_fileintegrity) + "\n";
                    itemContent.setText(logText);
                    break;

                case 107:
                    logText += context.getResources().getString(R.string.system_space_info) + "\n";
                    itemContent.setText(logText);
                    break;

                case 108:
                    logText += context.getResources().getString(R.string.storage_info) + "\n";
                    itemContent.setText(logText);
                    break;

                case 109:
                    logText += context.getResources().getString(R.string.memory_info) + "\n";
                    itemContent.setText(logText);
                    break;

                case 110:
                    logText += context.getResources().getString(R.string.auto_boot_software) + "\n";
                    itemContent.setText(logText);
                    break;

                case 111:
                    logText += context.getResources().getString(R.string.third_secure_software) + "\n";
                    itemContent.setText(logText);
                    break;

                case 112:
                    logText += context.getResources().getString(R.string.cloud_inspect_check_updater) + "\n";
                    itemContent.setText(logText);
                    break;

                case 301:
                    logText += context.getResources().getString(R.string.battery_temperature) + "\n";
                    itemContent.setText(logText);
                    break;

                case 302:
                    logText += context.getResources().getString(R.string.cpu_temperature) + "\n";
                    itemContent.setText(logText);
                    break;

                case 303:
                    logText += context.getResources().getString(R.string.pcb_temperature) + "\n";
                    itemContent.setText(logText);
                    break;

                case 401:
                    logText += context.getResources().getString(R.string.software_powerusage_ranking) + "\n";
                    itemContent.setText(logText);
                    break;

                case 402:
                    logText += context.getResources().getString(R.string.hardware_powerusage_ranking) + "\n";
                    itemContent.setText(logText);
                    break;

                case 403:
                    logText += context.getResources().getString(R.string.battery_used) + "\n";
                    itemContent.setText(logText);
                    break;

                case 404:
                    logText += context.getResources().getString(R.string.cloud_inspect_powersavingmode) + "\n";
                    itemContent.setText(logText);
                    break;

                case 501:
                    logText += context.getResources().getString(R.string.data_usage) + "\n";
                    itemContent.setText(logText);
                    break;

                case 502:
                    logText += context.getResources().getString(R.string.data_reject) + "\n";
                    itemContent.setText(logText);
                    break;

                case 601:
                    logText += context.getResources().getString(R.string.sd_card) + "\n";
                    itemContent.setText(logText);
                    break;

                case 602:
                    logText += context.getResources().getString(R.string.cloud_inspect_check_emmc) + "\n";
                    itemContent.setText(logText);
                    break;

                case 603:
                    logText += context.getResources().getString(R.string.imei_test) + "\n";
                    itemContent.setText(logText);
                    break;

                case 604:
                    logText += context.getResources().getString(R.string.pa_check) + "\n";
                    itemContent.setText(logText);
                    break;

                // From here on each case ends with showResultDialog, so every interactive step
                // shows its label first and is settled two seconds later.
                case 701:
                    logText += context.getResources().getString(R.string.motor) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 702:
                    logText += context.getResources().getString(R.string.tp_check_title) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 703:
                    logText += context.getResources().getString(R.string.touchpanel_test) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 704:
                    logText += context.getResources().getString(R.string.camera_b) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 705:
                    logText += context.getResources().getString(R.string.back_camera_sub) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 706:
                    logText += context.getResources().getString(R.string.camera_f) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 707:
                    logText += context.getResources().getString(R.string.dual_charging_lights) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 708:
                    logText += context.getResources().getString(R.string.camera_fill_light) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 709:
                    logText += context.getResources().getString(R.string.simulate_call) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 710:
                    logText += context.getResources().getString(R.string.ringtone) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 711:
                    logText += context.getResources().getString(R.string.button) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 712:
                    logText += context.getResources().getString(R.string.main_echo) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 713:
                    logText += context.getResources().getString(R.string.fingercoverage_test) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 714:
                    logText += context.getResources().getString(R.string.fingerprint_test) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 715:
                    logText += context.getResources().getString(R.string.sim_detect) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 716:
                    logText += context.getResources().getString(R.string.hifi) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 717:
                    logText += context.getResources().getString(R.string.infrared_calibration) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 718:
                    logText += context.getResources().getString(R.string.infrared) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 719:
                    logText += context.getResources().getString(R.string.light_calibration) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 720:
                    logText += context.getResources().getString(R.string.light_sensor) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 721:
                    logText += context.getResources().getString(R.string.back_light_setting) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 722:
                    logText += context.getResources().getString(R.string.electronic_compass) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 723:
                    logText += context.getResources().getString(R.string.gsensor) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 724:
                    logText += context.getResources().getString(R.string.gyroscope) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 725:
                    logText += context.getResources().getString(R.string.button_light) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                case 726:
                    logText += context.getResources().getString(R.string.lcm_three_base_color) + "\n";
                    itemContent.setText(logText);
                    showResultDialog();
                    break;

                // Unknown codes, including 0 from a broadcast without checkid, change nothing; the
                // log and checkState stay as they are.
                default:
                    break;
            }
        }
    };

    /**
     * Lets code outside the activity reset or force the step state.
     */
    public static void setCheckState(int state) {
        checkState = state;
    }

    /**
     * 0 while a step is pending, 1 once showResultDialog has settled it.
     */
    public static int getCheckState() {
        return checkState;
    }

    public static void setKeyLock(int lock) {
        keyLock = lock;
    }

    /**
     * Each dialog button writes testNormal before checkState, so once getCheckState returns 1
     * after a dialog, this value reflects that choice.
     */
    public static Boolean getTestNormal() {
        return testNormal;
    }

    /**
     * Settles checkState 2000 ms later, without holding the handler's thread meanwhile. If
     * getResult() is positive then, the user chooses normal or not through the dialog, and
     * checkState becomes 1 only when a button is pressed. Otherwise checkState becomes 1 at once
     * and testNormal is left unchanged.
     */
    public void showResultDialog() {
        // The delay runs on messageHandler, so removeCallbacksAndMessages(null) in onDestroy also
        // drops a dialog that has not yet fired.
        messageHandler.postDelayed(new Runnable() {
            public void run() {
                // A positive value from the launcher means the user must judge the result; zero or
                // negative settles the step at once.
                if (EngineerTestLauncher.getResult() > 0) {
                    dialogBuilder.setTitle(R.string.select_result);
                    dialogBuilder.setMessage(R.string.is_test_result_normal);
                    dialogBuilder.setPositiveButton(R.string.pc_check_normal, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            testNormal = true;
                            checkState = 1;
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.wrong_unsupport, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            testNormal = false;
                            checkState = 1;
                        }
                    });
                    dialog = dialogBuilder.create();
                    // Non-cancelable, so back or outside taps cannot close it without a choice;
                    // checkState only reaches 1 through one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // In this branch testNormal keeps whatever the previous step left.
                    checkState = 1;
                }
            }
        }, 2000);
    }

    /**
     * First stage of the opening animation: the backing image grows from 1.0 to 1.17 on both axes
     * together, over 400 ms.
     */
    public void playPanelScale() {
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(panelBack, "scaleX", new float[]{1.0F, 1.17F});
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(panelBack, "scaleY", new float[]{1.0F, 1.17F});
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setDuration(400);
        scaleSet.play(xAnimator).with(yAnimator);
        scaleSet.addListener(new Animator.AnimatorListener()  {
            public void onAnimationCancel(Animator animation) {
            }

            // The ring stage starts only once the scale finishes, 400 ms after it began; a cancel
            // would not start it.
            public void onAnimationEnd(Animator animation) {
                startRingAnimation();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        scaleSet.start();
    }

    /**
     * Second stage: fades the ring in and starts its long rotation at the same moment.
     */
    protected void startRingAnimation() {
        // Goes from 0 to 1 over 600 ms, starting from the transparent state set in onCreate.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ringView, "alpha", new float[]{0.0F, 1.0F});
        alphaAnimator.setDuration(600);
        alphaAnimator.addListener(new Animator.AnimatorListener()  {
            public void onAnimationCancel(Animator animation) {
            }

            // Fires after the 600 ms fade; with rotationCallback null, nothing happens.
            public void onAnimationEnd(Animator animation) {
                if (rotationCallback != null) {
                    rotationCallback.onRotationEnd();
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        alphaAnimator.start();
        // Turns 36000 degrees, that is 100 full turns, starting from the current angle rather than
        // from 0.
        this.ringRotator = ObjectAnimator.ofFloat(ringView, "rotation", new float[]{ringView.getRotation(), ringView.getRotation() + 36000.0F});
        // 3600000 ms is one hour; during the linear part that gives 36000 degrees / 3600 s = 10
        // degrees per second.
        this.ringRotator.setDuration(3600000);
        this.ringRotator.setInterpolator(new EaseInInterpolator());
        this.ringRotator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_uplog_layout);
        getWindow().setFlags(128, 128);
        // Build.VERSION.SDK is the API level as a string and is parsed here; the first branch
        // applies only when the platform string matches and the level is below 23.
        if ((AppFeature.getPlatform().equals("QCOM8976")) && (Integer.valueOf(Build.VERSION.SDK).intValue() < 23)) {
            getWindow().addPrivateFlags(268435456);
        } else {
            getWindow().addPrivateFlags(536870912);
        }
        getWindow().setFlags(-2147483648, -2147483648);
        this.panelBack = ((ImageView) findViewById(R.id.rotate_panel_back));
        this.ringView = ((ImageView) findViewById(R.id.rotate_ring));
        this.panelView = ((ImageView) findViewById(R.id.rotate_panel));
        this.panelView.setOnClickListener(this);
        // The ring starts fully transparent, so it stays hidden until startRingAnimation fades it
        // in.
        this.ringView.setAlpha(0.0F);
        // Starts the animation chain; it needs only the three image views found above.
        playPanelScale();
        // Must exist before the receiver is registered, since a 7xx step message leads to
        // showResultDialog, which uses this builder.
        dialogBuilder = new AlertDialog.Builder(this);
        // Resets the shared static state so a value left by an earlier instance does not read as
        // settled.
        checkState = 0;

        CommonTitle mCommonTitle = (CommonTitle) findViewById(R.id.common_check_title);
        mCommonTitle.setTitleText(R.string.check_item_show);
        mCommonTitle.setLeftButtonBackground(R.drawable.ic_btn_back);
        mCommonTitle.setLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        context = this;
        itemContent = ((TextView) findViewById(R.id.item_content));
        // Only this action is registered, and the receiver also checks the action before acting.
        stepFilter = new IntentFilter("com.vivo.uplog.SHOW_STEP");
        stepReceiver = new StepReceiver();
        // Registered after context, itemContent and dialogBuilder are set, because each broadcast
        // leads to handler code that uses them.
        registerReceiver(stepReceiver, this.stepFilter);
        stepFilter = new IntentFilter("com.vivo.uplog.CLICK_HOMEKEY");
    }

    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(stepReceiver);
        // A null token removes every pending message and posted runnable, including a delayed
        // result dialog, so none of them touch views after destruction.
        messageHandler.removeCallbacksAndMessages(null);
        // Null until startRingAnimation runs, which happens only after the 400 ms scale ends, so
        // an early destroy finds nothing to cancel.
        if (ringRotator != null) {
            ringRotator.cancel();
        }
    }

    // HOME is always swallowed; BACK is swallowed while the key lock is 0
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Traced: keyCode 4 with keyLock 0 fails the first test and returns true; keyCode 4 with
        // keyLock 1, or keyCode 24, goes to the default handling; keyCode 3 always returns true.
        if (((keyCode != 4) || (keyLock != 0)) && (keyCode != 3)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    protected void onPause() {
        super.onPause();
        // Leaving the screen marks the step pending again, even if a dialog answer had already set
        // it to 1.
        checkState = 0;
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Required by the listener interface; clicks on the panel image are accepted and ignored.
     */
    public void onClick(View v) {
    }

    /**
     * Inner class, so it reaches messageHandler of the enclosing activity.
     */
    class StepReceiver
            extends BroadcastReceiver {
        StepReceiver() {
        }

        /**
         * Registered without a handler, so it runs on the main thread; the work is queued on
         * messageHandler so each step is handled as its own message.
         */
        public void onReceive(Context context, Intent intent) {
            if ("com.vivo.uplog.SHOW_STEP".equals(intent.getAction())) {
                // A missing "checkid" extra yields 0, which the handler's default case ignores.
                int msgWhat = intent.getIntExtra("checkid", 0);
                // obtainMessage takes a pooled Message already targeted at messageHandler.
                Message message = messageHandler.obtainMessage();
                message.what = msgWhat;
                messageHandler.sendMessage(message);
            }
        }
    }

    // Quadratic ramp during the first second of the hour-long rotation, linear afterwards
    private class EaseInInterpolator
            implements Interpolator {
        public EaseInInterpolator() {
        }

        /**
         * Input is the elapsed fraction of the 3600000 ms run, so 3600000 * input is the elapsed
         * time in milliseconds.
         */
        public float getInterpolation(float input) {
            if (3600000.0F * input < 1000.0F) {
                // For example, input 0.0001 (360 ms in) gives 12 * 0.0001 * 0.0001 = 0.00000012,
                // far below the linear value 0.0001, so the ring barely turns during that first
                // second.
                return input * (12.0F * input);
            }
            // From 1000 ms on, the output equals the elapsed fraction, giving the steady 10
            // degrees per second.
            return input;
        }
    }
}
