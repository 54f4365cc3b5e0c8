/*
 * A maintenance page of four reveal tiles, each of which opens another system app. bindViews runs
 * after inflation, sets the title and gives every tile a click listener that picks the target
 * activity from the tile's tag. showPage makes the tiles visible and plays their entrance
 * animation through ViewAnimationHelper; hidePage hides them.
 */
package com.vivo.doctors.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vivo.doctors.R;
import com.vivo.doctors.animation.ViewAnimationHelper;
import com.vivo.doctors.smartask.SmartAskController;
import com.vivo.doctors.ui.RevealLayout.RevealLayout;
import com.vivo.doctors.ui.titlebar.CommonTitle;

public class MaintenanceLayout extends RelativeLayout implements PageView {
    /**
     * Static and shared by every instance; each inflation sets it to 35.
     */
    public static int keyMenu = 0;
    private final String logTag = "MaintenanceLayout";
    private Context context;
    private CommonTitle titleBar;
    private SmartAskController helper = null;
    private ViewAnimationHelper revealController = null;
    private RevealLayout[] revealLayouts = null;

    public MaintenanceLayout(Context context, AttributeSet attribute) {
        super(context, attribute);
        this.context = context;
        revealController = new ViewAnimationHelper(context);
    }

    public static int getKeyMenu() {
        return keyMenu;
    }

    public static void setKeyMenu(int keyMenu) {
        MaintenanceLayout.keyMenu = keyMenu;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyMenu = 35;
        bindViews();
    }

    private void bindViews() {
        titleBar = (CommonTitle)findViewById(R.id.maintenance_title);
        titleBar.setTitleText(R.string.common_maintenance);
        // This order only fills the array slots; which app a tile launches depends on its tag, not
        // on its position here.
        final int[] revealIds = {
                R.id.maintenance_update_system,
                R.id.maintenance_update_app,
                R.id.maintenance_i_manager,
                R.id.maintenance_guide
        };
        revealLayouts = new RevealLayout[revealIds.length];
        for (int i = 0; i < revealIds.length; i++) {
            revealLayouts[i] = (RevealLayout)findViewById(revealIds[i]);
            revealLayouts[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ComponentName componentName = null;
                    // The tag must be a numeric String. Values 0 to 3 each select one fixed
                    // package and activity; any other value leaves componentName null.
                    switch (Integer.valueOf((String)v.getTag())) {
                        case 0: {
                            componentName = new ComponentName("com.evmerel.updater", "com.evmerel.updater.ui.UpdateActivity");
                            break;
                        }
                        case 1: {
                            componentName = new ComponentName("com.evmerel.appstore", "com.evmerel.appstore.ui.AppStoreTabActivity");
                            break;
                        }
                        case 2: {
                            componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                            break;
                        }
                        case 3: {
                            componentName = new ComponentName("com.android.BBKPhoneInstructions", "com.android.BBKPhoneInstructions.PhoneInstructionsList");
                            break;
                        }
                        default: {

                        }
                    }

                    intent.setComponent(componentName);
                    // If the activity cannot be started, for example because the target app is not
                    // installed, a long toast asks the user to check that the system app is
                    // installed.
                    try {
                        context.startActivity(intent);
                    } catch(Exception e) {
                        Toast.makeText(context, "请检查是否已经安装该系统应用", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }


    }

    @Override
    public void hidePage() {
        revealController.setViewsVisible(false, revealLayouts);
    }

    @Override
    public void showPage() {
        // The tiles are made visible before the entrance animation is started on them.
        revealController.setViewsVisible(true, revealLayouts);
        revealController.animateIn(revealLayouts);
    }

    @Override
    public void refreshPage() {

    }

}
