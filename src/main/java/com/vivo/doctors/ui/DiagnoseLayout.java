/*
 * A self-diagnosis page with two tabs, symptoms and hardware, that swap fragments in one container
 * and slide an indicator under the active tab. After inflation, bindViews finds the buttons, title
 * and indicators. setupFragments then shows the symptom list and installs the tab listeners. It
 * casts the context to Activity, so the layout must be inflated by an activity. Each tab click
 * disables the tapped button, re-enables the other, animates the indicator and puts a new fragment
 * instance in the container.
 */
package com.vivo.doctors.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.animation.EaseInterpolator;
import com.vivo.doctors.diagnose.HardwareListFragment;
import com.vivo.doctors.diagnose.SymptomListFragment;
import com.vivo.doctors.ui.titlebar.CommonTitle;

public class DiagnoseLayout extends RelativeLayout implements PageView {
    private final String logTag = "DiagnoseLayout";
    /**
     * Static, so it is shared by every instance; each inflation resets it to 35.
     */
    public static int keyMenu = 0;
    public CommonTitle titleBar;
    Context context;

    public TextView indicator;
    public TextView indicatorFake;
    /**
     * Distance the indicator travels between tabs: half the screen width in pixels.
     */
    public int indicatorOffset = 0;

    public Button diagnoseButton;
    public Button hardwareButton;
    public SymptomListFragment firstFragment;
    public HardwareListFragment secondFragment;
    public FragmentManager fragmentManager;

    public DiagnoseLayout(Context context, AttributeSet attribute) {
        super(context, attribute);
        this.context = context;

    }

    /**
     * Runs once the child views exist, so the lookups in bindViews succeed; fragments are set up
     * only after the views are bound.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyMenu = 35;
        bindViews();
        setupFragments();
    }

    public static int getKeyMenu() {
        return keyMenu;
    }

    public static void setKeyMenu(int keyMenu) {
        DiagnoseLayout.keyMenu = keyMenu;
    }

    private void bindViews() {
        diagnoseButton = (Button) findViewById(R.id.diagnose_btn);
        hardwareButton = (Button) findViewById(R.id.hardware_btn);
        titleBar = (CommonTitle) findViewById(R.id.diagnose_titlebar);
        indicator = (TextView) findViewById(R.id.diagnose_indicator);
        indicatorFake = (TextView) findViewById(R.id.diagnose_indicator_fake);

    }

    private void setupFragments() {
        titleBar.setTitleText(R.string.self_diagnose);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a display 1080 px wide gives an offset of 540.
        indicatorOffset = dm.widthPixels / 2;
        fragmentManager = ((Activity) context).getFragmentManager();
        firstFragment = new SymptomListFragment();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.findFragmentById(R.id.fragement_continer);

        // The symptom list is shown first, matching the diagnose tab, which starts as the active,
        // unclickable tab.
        transaction.add(R.id.fragement_continer, firstFragment);
        transaction.commit();

        setupTabListeners();
    }

    private void setupTabListeners() {
        // The active tab is unclickable and drawn in the highlight color; the inactive tab is
        // clickable and black. Because only the inactive tab can be clicked, each click switches
        // tabs rather than reloading the current one.
        diagnoseButton.setClickable(false);
        diagnoseButton.setTextColor(Color.rgb(0, 140, 214));

        diagnoseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                diagnoseButton.setClickable(false);
                diagnoseButton.setTextColor(Color.rgb(0, 140, 214));
                hardwareButton.setClickable(true);
                hardwareButton.setTextColor(Color.rgb(0, 0, 0));
                animateIndicator(1);

                firstFragment = null;
                // A fresh fragment is built on every switch, so list state is not kept across tab
                // changes.
                firstFragment = new SymptomListFragment();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragement_continer);
                // The fragment currently in the container is removed before the new one is added,
                // so the container holds one fragment at a time.
                transaction.remove(fragment);
                transaction.add(R.id.fragement_continer, firstFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        });

        hardwareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                diagnoseButton.setClickable(true);
                diagnoseButton.setTextColor(Color.rgb(0, 0, 0));
                hardwareButton.setClickable(false);
                hardwareButton.setTextColor(Color.rgb(0, 140, 214));
                animateIndicator(2);

                secondFragment = null;
                secondFragment = new HardwareListFragment();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragement_continer);
                transaction.remove(fragment);
                transaction.add(R.id.fragement_continer, secondFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        });
    }

    @Override
    public void hidePage() {

    }

    @Override
    public void showPage() {

    }

    @Override
    public void refreshPage() {

    }

    /**
     * Index 2 slides the indicator from 0 to indicatorOffset. Any other value slides it from
     * indicatorOffset back to 0. Each move takes 200 ms on an ease-in quartic curve, and the start
     * values are fixed, so the indicator jumps to its start position before moving.
     */
    public void animateIndicator(int index) {

        if (index == 2) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(indicator,
                    View.TRANSLATION_X, 0, indicatorOffset);
            animator.setDuration(200);
            animator.setInterpolator(new EaseInterpolator(
                    EaseInterpolator.EaseType.easeInQuart));
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(indicator,
                    View.TRANSLATION_X, indicatorOffset, 0);
            animator.setDuration(200);
            animator.setInterpolator(new EaseInterpolator(
                    EaseInterpolator.EaseType.easeInQuart));
            animator.start();
        }
    }
}
