/*
 * Drives a check panel's animations and its progress display. onFinishInflate wires the back
 * panel, ring, centre panel and arc progress, hides the ring and shows full progress; it must run
 * before any other method touches those views. startRotation() scales the back panel up and spins
 * it, then playRingRotation fades the ring in, starts a long ring rotation and calls
 * showEmptyState. stopRotation() turns the ring 540 more degrees while fading it out, then scales
 * the panel back. finishWithProgress fills the arc step by step to a target.
 */
package com.vivo.doctors.cloud;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.doctors.R;
import com.vivo.doctors.ui.progressbar.ArcProgress;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A panel with a ring and an arc progress bar. Clicks on the centre panel are passed to a
 * ClickListener only while clicks are enabled.
 */
public class RotationAnimation extends RelativeLayout implements View.OnClickListener {

    private final String logTag = "RotationAnimation";
    private final boolean autoRotate = false;

    private Context context;
    private ClickListener callback = null;
    /**
     * showRunning clears this flag, while resetState and onFinishInflate set it; onClick forwards
     * a click only while it is true.
     */
    private boolean clickEnabled = false;

    private ImageView backPanel = null;
    private ImageView ringHighlight = null;
    private ImageView ringView = null;
    private ImageView panelView = null;
    public ArcProgress progressView = null;

    /**
     * Created by playRingRotation and reused by stopRotation; it stays null until the first start
     * sequence reaches the ring.
     */
    private ObjectAnimator rotateAnimator = null;
    private ObjectAnimator pulseAnimator = null;

    boolean ready = true;
    /**
     * These hold the single progress fill in flight; finishProgress cancels and clears them.
     */
    private TimerTask progressTask;
    private Timer progressTimer;


    public RotationAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * Finish progress
     */
    private void finishProgress() {
        // The null checks make repeated calls harmless: a tick already queued on the UI thread may
        // call this again after the timer has been cancelled and the fields cleared.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }

        // This runs on the UI thread, because finishWithProgress calls it only from runOnUiThread.
        progressView.setBottomText(getResources().getString(R.string.cloud_inspect_once_again));
    }




    public void resetState() {
        clickEnabled = true;
    }



    /**
     * Start progress.
     *
     * @param targetProgress the target to progress
     */
    public void finishWithProgress(final int targetProgress) {

        // context must be an Activity, since each tick is posted with runOnUiThread through a
        // cast. Call this once per fill: the fields hold a single timer and task, and a new call
        // replaces them.
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Raises progress by 1 on each 50 ms tick. Example: going from 40 to a
                        // target of 100 takes 60 ticks, about 3 s, and the next tick calls
                        // finishProgress. If the target is at or below the current value, which is
                        // 100 after inflation, the first tick finishes at once.
                        if (progressView.getProgress() < targetProgress) {
                            progressView.setProgress(progressView.getProgress() + 1);
                        } else {
                            finishProgress();
                        }

                    }
                });

            }
        };

        progressTimer.schedule(progressTask, 0, 50);

    }


    /**
     * Start rotation.
     *
     * @param view the view to rotate
     */
    public void startRotation(View view) {
        // The pivot is the view's centre, and the view makes one turn every 2000 ms at constant
        // speed.
        RotateAnimation ra = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(2000);//设置动画持续周期
        // -1 is the INFINITE repeat count, so the turn repeats until stopRotation(View) clears it.
        ra.setRepeatCount(-1);//设置重复次数
        ra.setFillAfter(true);
        ra.setRepeatMode(-1);//动画重复模式
        view.startAnimation(ra);
    }

    public void showRunning() {
        clickEnabled = false;
    }



    /**
     * Stop rotation.
     *
     * @param view the view to rotate
     */
    public void stopRotation(View view) {
        view.clearAnimation();
    }



    /**
     * The ring winds down only if playRingRotation has created rotateAnimator; the fade and panel
     * steps run either way.
     */
    public void stopRotation() {
        //开始转圈
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Restarts from the current angle and adds 540 degrees, one and a half turns, slowing
            // to a stop over 1500 ms.
            rotateAnimator.setFloatValues(ringView.getRotation(), ringView.getRotation() + 540);
            rotateAnimator.setDuration(1500);
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.setInterpolator(new DecelerateInterpolator());
            rotateAnimator.start();
        }

        //ringView透明度渐变
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(ringView, "alpha", 1f, 0f);
        // A 900 ms delay plus a 600 ms duration ends the fade at 1500 ms, together with the ring's
        // deceleration.
        alphaAnim.setStartDelay(900);
        alphaAnim.setDuration(600);

        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                //backPanel缩回原大小
                ObjectAnimator backXAnim = ObjectAnimator.ofFloat(backPanel, "scaleX", 1.17f, 1f);
                ObjectAnimator backYAnim = ObjectAnimator.ofFloat(backPanel, "scaleY", 1.17f, 1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(400);
                animatorSet.play(backXAnim).with(backYAnim);
                animatorSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {


                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animatorSet.start();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        alphaAnim.start();

        // Clears the back panel's spin at once, without waiting for the animator chain.
        stopRotation(backPanel);

    }

    public void startRotation() {
        //backPanel放大
        ObjectAnimator backXAnim = ObjectAnimator.ofFloat(backPanel, "scaleX", 1f, 1.17f);
        ObjectAnimator backYAnim = ObjectAnimator.ofFloat(backPanel, "scaleY", 1f, 1.17f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.play(backXAnim).with(backYAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                playRingRotation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();

        startRotation(backPanel);

    }

    /**
     * Fades the hidden ring in over 600 ms and starts the ring's rotation at the same moment;
     * showEmptyState fires when the fade ends.
     */
    protected void playRingRotation() {
        //ringView透明度渐变
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(ringView, "alpha", 0f, 1f);
        alphaAnim.setDuration(600);


        //进度环旋转
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (callback != null) {
                    callback.showEmptyState();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        alphaAnim.start();
        // 36000 degrees over 120000 ms is 100 turns, or 0.3 degrees per ms on the linear part,
        // measured from the ring's current angle.
        rotateAnimator = ObjectAnimator.ofFloat(ringView, "rotation", ringView.getRotation(), ringView.getRotation() + 36000);
        rotateAnimator.setDuration(60 * 2000);
        rotateAnimator.setInterpolator(new ProgressInterpolator());
        rotateAnimator.start();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rotate_panel:
                if (clickEnabled && callback != null) {
                    callback.doOptimizeWorks2();

                }
                break;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backPanel = (ImageView) findViewById(R.id.rotate_panel_back);
        ringView = (ImageView) findViewById(R.id.rotate_ring);
        panelView = (ImageView) findViewById(R.id.rotate_panel);
        progressView = (ArcProgress) findViewById(R.id.score_progressbar);


        panelView.setOnClickListener(this);

        // The ring starts invisible until playRingRotation fades it in, and progress starts full
        // at 100.
        ringView.setAlpha(0.0f);
        progressView.setProgress(100);
        progressView.setBottomText(context.getResources().getString(R.string.cloud_inspect_click_inspect));
        progressView.setSuffixText(context.getResources().getString(R.string.cloud_inspect_report_percent));
        // Clicks are accepted from inflation on, before any resetState call.
        clickEnabled = true;
    }

    public void setClickListener(ClickListener listener) {
        callback = listener;
    }



    // Quadratic for the first 2 s of the 120 s rotation, linear afterwards
    private class ProgressInterpolator implements Interpolator {
        public ProgressInterpolator() {

        }

        @Override
        public float getInterpolation(float t) {
            float startProgressTime = 2000;
            // The quadratic part covers t below 2000/120000 = 1/60. At that point 12·t² gives
            // 12/3600 = 1/300. From there on the linear branch returns t itself, starting at 1/60.
            if (120000 * t < startProgressTime) {
                return t * (12 * t);
            } else {
                return t;
            }

        }

    }

    public interface ClickListener {
        /**
         * Called when the panel is clicked while clicks are enabled
         */
        void doOptimizeWorks2();

        /**
         * Called when the ring has faded in and its rotation has started
         */
        void showEmptyState();
    }

    public interface RotationCallback {
        void onRotationEnd();
    }


}
