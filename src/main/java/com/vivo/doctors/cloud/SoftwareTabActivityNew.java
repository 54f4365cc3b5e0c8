/*
 * Hosts two fragments in one container and flips between them from the title bar's right button,
 * from addTransition or through the back key. AppTimeFragment is added first; a switch replaces it
 * with InactiveAppsFragment through FragmentTransactionExtended with an animated transition. The
 * code treats an empty back stack as the first fragment showing and a non-empty one as the second,
 * and the right button's text tracks that state: the by-time label while the first is shown, the
 * by-rate label after a switch. Both fragments are created once in initFragments and reused for
 * every switch.
 */
package com.vivo.doctors.cloud;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.desarrollodroide.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.vivo.doctors.R;
import com.vivo.doctors.ui.titlebar.CommonTitle;

public class SoftwareTabActivityNew extends Activity{

    private Context context;
    public AppTimeFragment listFragment;
    public InactiveAppsFragment rateFragment;
    private CommonTitle titleBar;
    public FragmentManager fragmentManager;
    public Button diagnoseButton;
    public Button hardwareButton;

    /**
     * Must run after setContentView because it looks up views; the first fragment is added without
     * a back-stack entry, so the back-stack count starts at zero.
     */
    private void initFragments() {
        context = this;
        diagnoseButton = (Button) findViewById(R.id.diagnose_btn);
        hardwareButton = (Button) findViewById(R.id.hardware_btn);
        listFragment = new AppTimeFragment();
        rateFragment = new InactiveAppsFragment();
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.software_fragment_container, listFragment);
        fragmentTransaction.commit();
    }

    private void initTitleBar(){
        titleBar = (CommonTitle) findViewById(R.id.software_title);
        titleBar.setTitleText(R.string.softwart_tab_notcommon_soft);
        titleBar.setLeftButtonBackground(R.drawable.ic_btn_back);
        titleBar.setLeftButtonClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonText(R.string.softwart_tab_by_time);
        titleBar.setRightButtonClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero entries means the first fragment is showing, so this switches to the
                // second; otherwise popping the stack returns to the first.
                if(fragmentManager.getBackStackEntryCount() == 0){
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    FragmentTransactionExtended fragmentTransactionExtended =
                            new FragmentTransactionExtended(context, fragmentTransaction,
                                    listFragment, rateFragment,
                                    R.id.software_fragment_container);
                    fragmentTransactionExtended.addTransition(13);
                    fragmentTransactionExtended.commit();
                    titleBar.setRightButtonText(R.string.softwart_tab_by_rate);
                }else {
                    getFragmentManager().popBackStack();
                    titleBar.setRightButtonText(R.string.softwart_tab_by_time);
                }
            }
        });
    }

    /**
     * Repeats the title button's switch with this activity as context and sets the label before
     * committing instead of after; the result is the same either way.
     */
    public void addTransition (View v){
        if(getFragmentManager().getBackStackEntryCount() == 0){
            titleBar.setRightButtonText(R.string.softwart_tab_by_rate);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            FragmentTransactionExtended fragmentTransactionExtended =
                    new FragmentTransactionExtended(this, fragmentTransaction,
                            listFragment, rateFragment,
                            R.id.software_fragment_container);
            fragmentTransactionExtended.addTransition(13);
            fragmentTransactionExtended.commit();
        }else {
            titleBar.setRightButtonText(R.string.softwart_tab_by_time);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_tabactivity_new);
        initFragments();
        initTitleBar();
    }

    private final String tag = "SoftwareTabActivityNew";


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the swap if one is on the stack, so the button text is reset to the
        // listFragment state before the default handling runs.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            titleBar.setRightButtonText(R.string.softwart_tab_by_time);
        }
        return super.onKeyDown(keyCode, event);
    }
}
